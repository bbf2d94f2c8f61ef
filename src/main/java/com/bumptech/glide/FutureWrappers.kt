/*
 * Turns a timed future into a plain result whose cancellation stays local to it.
 */
package com.bumptech.glide

import com.google.common.util.concurrent.Futures
import concurrent.FutureResult
import futures.TimedFuture

object FutureWrappers {
    /** A result that follows [future]; cancelling it leaves [future] alone. */
    fun wrap(future: TimedFuture): FutureResult = FutureResult(Futures.nonCancellationPropagating(future.delegate))
}
