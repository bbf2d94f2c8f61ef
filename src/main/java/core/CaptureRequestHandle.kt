/*
 * Declares the camera-side callbacks: submitting capture requests, reading the newest frame, and
 * being told that a frame is ready.
 */
package core

import session.CaptureCallbackTask

/** The camera's description; handed in by the camera. */
interface CameraInfo

/** Submits capture requests to the device, which later calls `callback.onCaptureCompleted`. */
fun interface CaptureRequestHandle {
    fun submit(callback: CaptureCallbackTask)
}

/** A source of camera frames; handed in by the camera. */
fun interface ImageReaderProxy {
    /** The newest frame, or null when no new frame is ready; throws IllegalStateException when closed. */
    fun acquireLatestImage(): Any?
}

/**
 * Called with the reader that has a frame ready; the listener pulls the frame through
 * acquireLatestImage.
 */
fun interface ImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderProxy)
}
