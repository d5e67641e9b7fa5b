package accessibility

import app.compat.DispatchWrapper

/** The node provider used from API 26. */
class NodeProviderApi26(compat: DispatchWrapper) : NodeProviderLegacy(compat)
