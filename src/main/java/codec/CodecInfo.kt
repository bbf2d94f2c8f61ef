/*
 * Describes a device decoder by its MIME type and format support, a scoring callback, and the one
 * MIME fallback a decoder may serve.
 */
package codec

import media.TrackFormat

/** A decoder of the device; handed in by the device's codec list. */
interface CodecInfo {
    val mimeType: String

    fun isFormatSupported(format: TrackFormat, checkPerformance: Boolean): Boolean
}

fun interface ScoreProvider {
    fun score(o: Any?): Int
}

/**
 * Only the exact sample MIME type audio/eac3-joc maps to an alternative; every other type, null
 * included, gives null.
 */
object CodecUtil {
    /** The MIME type that a decoder may serve [format] under too, or null when there is none. */
    fun alternativeMimeType(format: TrackFormat): String? =
        if (format.sampleMimeType == "audio/eac3-joc") "audio/eac3" else null
}
