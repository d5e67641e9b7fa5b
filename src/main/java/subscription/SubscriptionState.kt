package subscription

/** The current subscribers, in subscription order. */
class SubscriptionState {
    @JvmField
    val subscribers = LinkedHashSet<Any?>()
}
