/*
 * Buffers frames in a thread-safe, unbounded queue and drops them all on release.
 */
package session

import java.util.concurrent.ConcurrentLinkedQueue

/** Keeps recent frames for zero-shutter-lag capture. */
class ZslController {
    val imageBuffer = ImageBuffer()

    /** Empties [imageBuffer]. */
    fun release() {
        imageBuffer.clear()
    }

    /** A queue of frames. */
    class ImageBuffer : ConcurrentLinkedQueue<Any>() {
        fun enqueue(image: Any) {
            add(image)
        }
    }
}
