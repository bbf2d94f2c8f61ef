/*
 * Packs a throwable into a three-item list: its simple class name, its toString, and its cause
 * with the stack trace.
 */
package pigeon

import android.util.Log

object PigeonErrors {
    /** The error reply for [e]: code, message and details, as the repliers read them. */
    fun wrapError(e: Throwable): List<Any?> =
        listOf(e.javaClass.simpleName, e.toString(), "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
}
