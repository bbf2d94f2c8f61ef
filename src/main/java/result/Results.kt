/*
 * Wraps a throwable as a failed Result with no success value.
 */
package result

object Results {
    fun failure(error: Throwable): Result<Unit> = Result.failure(error)
}
