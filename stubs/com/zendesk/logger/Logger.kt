// Stand-in for the Zendesk SDK's Logger: only the logging switch.
package com.zendesk.logger

object Logger {
    private var loggable = true

    fun setLoggable(loggable: Boolean) {
        this.loggable = loggable
    }

    fun isLoggable() = loggable
}
