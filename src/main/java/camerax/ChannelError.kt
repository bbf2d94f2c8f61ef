package camerax

/** An error reported over a message channel, with its [code], [message] and [details]. */
class ChannelError(val code: String, override val message: String, val details: String?) : Throwable(message)
