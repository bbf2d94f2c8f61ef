/*
 * Turns a stream of capture results into one future that completes on the first result the checker
 * accepts.
 */
package session

import android.hardware.camera2.TotalCaptureResult
import camera.control.CameraControlHandler
import completion.Completer
import concurrent.FutureResult
import function.Mapper

/** Waits for a capture result that [checker] maps to true. */
class CaptureResultListener(val checker: Mapper) {
    /** Set by [future]'s resolver; declared first so that the resolver's value stays. */
    var completer: Completer? = null

    /** Completes with the first accepted result. */
    val future: FutureResult = Completer().let {
        // The handler's else branch (a mode that no branch names) stores the completer here.
        CameraControlHandler(this, -1).attachCompleter(it)
        FutureResult(it.future)
    }

    fun onCaptureResult(result: TotalCaptureResult?) {
        // Only an exact Boolean true counts; null, false or any other value leaves the future
        // pending.
        if (checker.map(result) == true) {
            // Later matches call set again, which has no effect once the future is done.
            completer?.set(result)
        }
    }
}
