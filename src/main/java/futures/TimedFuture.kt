/*
 * Builds results that give up after a deadline, a shared already-done result, and an async
 * transform that returns results. Futures.withTimeout fails with TimeoutException when the
 * deadline passes. Futures.catching turns that failure into null, and it does the same for a
 * TimeoutException raised by the wrapped future itself. The scheduler only runs the timer.
 */
package futures

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import concurrent.FutureResult
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Takes [future]'s value when it comes first; when [timeoutMillis] pass first, completes with null
 * and cancels [future], so listeners on [future] still run.
 */
class TimedFuture(
    val future: FutureResult,
    val scheduler: ScheduledExecutorService,
    val timeoutMillis: Long,
    val mode: Int,
) : FutureResult(
    Futures.catching(
        Futures.withTimeout(future.delegate, timeoutMillis, TimeUnit.MILLISECONDS, scheduler),
        TimeoutException::class.java,
        { null },
        MoreExecutors.directExecutor(),
    )
)

/**
 * completed is one shared instance, so callers can recognise it by identity.
 */
object ImmediateFutures {
    /** A result already done with null. */
    val completed = FutureResult(Futures.immediateFuture(null))
}

fun interface AsyncTransform {
    fun apply(o: Any?): FutureResult
}
