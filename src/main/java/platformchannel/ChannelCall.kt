/*
 * A decoded call; argument reads one key of map arguments, giving null when absent.
 */
package platformchannel

class ChannelCall(val method: String, val arguments: Any?) {

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}
