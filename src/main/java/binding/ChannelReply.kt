/*
 * Defines the callback a message channel uses to send back a reply list.
 */
package binding

/** Sends a reply back over a message channel; handed in by the channel. */
fun interface ChannelReply {
    fun send(reply: List<Any?>)
}
