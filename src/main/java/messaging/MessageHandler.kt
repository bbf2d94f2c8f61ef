/*
 * Defines the callbacks for receiving a channel message and for receiving its reply.
 */
package messaging

import binding.ChannelReply

/** Handles a channel message and answers through [ChannelReply]. */
fun interface MessageHandler {
    fun onMessage(message: Any?, reply: ChannelReply)
}

/** Receives the reply to a channel message. */
fun interface Reply {
    fun reply(o: Any?)
}
