// Stand-in for the FLAC decoder extension, which is not served here; found by reflection.
package androidx.media3.decoder.flac

import extractor.Extractor

object FlacLibrary {
    /** Whether the native library loaded; a test clears it to act as a device without it. */
    @JvmField
    var available = true

    /**
     * Returns a settable flag, unlike Media3, which tries loading the native library.
     */
    @JvmStatic
    fun isAvailable(): Boolean = available
}

class FlacExtractor(val flags: Int) : Extractor
