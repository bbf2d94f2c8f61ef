/*
 * Models a camera session. The controller fans each completed capture out to its listeners. The
 * pipeline ties a controller to a scheduler, a timeout and a zero-shutter-lag buffer, and the
 * precapture task records whether it has fired. Listeners sit in a copy-on-write list, so other
 * threads can add and remove them while onCaptureResult iterates.
 */
package session

import android.hardware.camera2.TotalCaptureResult
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/** Controls a camera session; its work runs on [executor]. */
class CameraController(val executor: Executor, val focusMetering: FocusMetering) {
    /** The listeners that each capture result is handed to. */
    val captureResultListeners = CopyOnWriteArrayList<CaptureResultListener>()

    fun addCaptureResultListener(listener: CaptureResultListener) {
        captureResultListeners.add(listener)
    }

    fun removeCaptureResultListener(listener: CaptureResultListener) {
        captureResultListeners.remove(listener)
    }

    /** Called by the camera with each completed capture. */
    fun onCaptureResult(result: TotalCaptureResult) {
        // Iterates a snapshot, so a listener removed mid-loop still gets this result, and one
        // added mid-loop waits for the next result.
        for (listener in captureResultListeners) {
            listener.onCaptureResult(result)
        }
    }
}

/** A still-capture pipeline on [control] whose waits end after [timeoutNanos]. */
class CapturePipeline(
    val control: CameraController,
    val scheduler: ScheduledExecutorService,
    val timeoutNanos: Long,
    val captureHandler: ZslController,
)

/** The step run after a capture of [owner]. */
class PostCaptureStep(val owner: CapturePipeline)

/** Triggers the auto-exposure precapture on [control]. */
class AePreCaptureTask(val control: CameraController) {
    val state = State()

    class State {
        var triggered = false
    }
}
