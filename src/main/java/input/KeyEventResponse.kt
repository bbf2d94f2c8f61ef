/*
 * Defines a one-method callback that takes a single handled flag.
 */
package input

/** Told whether a key event was handled; handed in by the caller. */
fun interface KeyEventResponse {
    fun onHandled(handled: Boolean)
}
