/*
 * Sends an auto-exposure precapture request to the device and completes the given completer when
 * the device reports the capture.
 */
package session

import completion.Completer
import core.CaptureRequestHandle

/** Runs focus and metering requests through [requests]. */
class FocusMetering(val requests: CaptureRequestHandle) {
    fun triggerAePrecapture(completer: Completer) {
        requests.submit(CaptureCallbackTask(0, completer))
    }
}

/** Completes [completer] with the device's capture result. */
class CaptureCallbackTask(val mode: Int, val completer: Completer) {
    /**
     * Passes the device's result straight through, null included.
     */
    fun onCaptureCompleted(result: Any?) {
        completer.set(result)
    }
}
