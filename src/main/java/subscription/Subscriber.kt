package subscription

/** Marks an object that may be added to a SubscriptionState. */
interface Subscriber
