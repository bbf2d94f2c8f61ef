package camerax

/** An error reported over a message channel, with its [code], [message] and [details]. */
class ChannelError(val code: String, override val message: String, val details: String?) : Throwable(message)

/** The state of a channel call. */
object ResultState {
    /** The success result. */
    val value: Result<Unit> = Result.success(Unit)
}
