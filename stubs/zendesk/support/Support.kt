// Stand-in for the Zendesk Support SDK: initialised only with an initialised Zendesk.
package zendesk.support

import zendesk.core.Zendesk

enum class Support {
    INSTANCE;

    var isInitialized = false
        private set

    fun init(zendesk: Zendesk) {
        isInitialized = zendesk.isInitialized()
    }
}
