/*
 * Runs one of a few small deferred actions chosen by mode, casting its target and argument to what
 * that mode needs.
 */
package tasks

import completion.Completer
import session.CameraController
import session.CaptureResultListener

/**
 * Mode 10 removes [arg], a [CaptureResultListener], from [target], a [CameraController]; modes 5
 * and 11 complete [arg], a [Completer], with null.
 */
class IndexedRunnable(val mode: Int, val target: Any, val arg: Any?) : Runnable {
    override fun run() {
        // Any other mode does nothing; an argument of the wrong type throws ClassCastException.
        when (mode) {
            10 -> (target as CameraController).removeCaptureResultListener(arg as CaptureResultListener)
            5, 11 -> (arg as Completer).set(null)
        }
    }
}
