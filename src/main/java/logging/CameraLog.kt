/*
 * Writes error messages to the Android log under a given tag.
 */
package logging

import android.util.Log

object CameraLog {
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
