/*
 * Pairs a settable future with its completer and with the callback that starts work completing it.
 */
package completion

import com.google.common.util.concurrent.SettableFuture

/** Completes [future] from a callback. */
class Completer(val future: SettableFuture<Any?> = SettableFuture.create()) {
    fun set(value: Any?) {
        // SettableFuture.set takes effect only once; later calls return false and keep the first
        // value.
        future.set(value)
    }
}

/** Starts an operation that will complete the given [Completer]; returns a tag naming it. */
fun interface FutureResolver {
    fun attachCompleter(completer: Completer): Any?
}
