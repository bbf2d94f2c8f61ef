/*
 * Checks CameraControlHandler's media roles, each built from the value it works on:
 * timestamp-to-sample conversion, codec scoring, per-track info creation and rate scaling.
 */
package camera.control

import android.util.Rational
import codec.CodecInfo
import extractor.TimedSource
import media.MediaTrackGroup
import media.TrackFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selection.SelectionParameters
import selection.TrackInfo
import video.RateAdjuster

@RunWith(RobolectricTestRunner::class)
class CameraControlHandlerMediaTest {
    @Test
    fun convertGivesTheSampleIndexClampedToTheSource() {
        val converter = CameraControlHandler(TimedSource(44100, 44100), 0)
        // 500000 µs at 44100 samples per second is 0.5 s, which is sample 22050.
        assertEquals(22050L, converter.convert(500_000))
        // A negative time clamps to sample 0, and 5 s, past the last of 44100 samples, clamps to
        // index 44099.
        assertEquals(0L, converter.convert(-1_000))
        assertEquals(44099L, converter.convert(5_000_000))
    }

    /** A codec of [mime] that supports every format or none. */
    private fun codec(mime: String, supported: Boolean) = object : CodecInfo {
        override val mimeType = mime

        override fun isFormatSupported(format: TrackFormat, checkPerformance: Boolean) = supported
    }

    @Test
    fun scoreNeedsTheMimeTypeOrItsAlternativeAndSupport() {
        val joc = CameraControlHandler(TrackFormat("audio/eac3-joc"), 0)
        // score gives 1 when the codec's MIME type equals the format's type or its alternative and
        // the codec supports the format, and 0 otherwise.
        assertEquals(1, joc.score(codec("audio/eac3-joc", true)))
        assertEquals(1, joc.score(codec("audio/eac3", true)))
        // A matching alternative still scores 0 when the codec lacks format support.
        assertEquals(0, joc.score(codec("audio/eac3", false)))
        assertEquals(0, joc.score(codec("audio/ac3", true)))
        // audio/ac3 has no alternative, so an audio/eac3 codec scores 0 for it.
        assertEquals(0, CameraControlHandler(TrackFormat("audio/ac3"), 0).score(codec("audio/eac3", true)))
    }

    @Test
    fun createGivesOneTrackInfoPerTrackWithItsSupport() {
        val parameters = SelectionParameters()
        val group = MediaTrackGroup(1, 2)
        // Three support values for a two-track group: only the first two are used, one per track,
        // so 9 is ignored.
        val infos = CameraControlHandler(parameters, 0).create(3, group, intArrayOf(4, 0, 9)).map { it as TrackInfo }
        assertEquals(listOf(0, 1), infos.map { it.trackIndex })
        assertEquals(listOf(4, 0), infos.map { it.support })
        assertTrue(infos.all { it.rendererIndex == 3 && it.group === group && it.parameters === parameters })
    }

    @Test
    fun mapScalesByTheRatioAndRounds() {
        // 3/2 of 1000 is 1500, and 2/3 of 1000 is 666.67, which rounds to 667.
        assertEquals(1500L, CameraControlHandler(RateAdjuster(Rational(3, 2)), 0).map(1000L))
        assertEquals(667L, CameraControlHandler(RateAdjuster(Rational(2, 3)), 0).map(1000L))
        // With no ratio, or with 1/1, the value passes through unchanged.
        assertEquals(1001L, CameraControlHandler(RateAdjuster(null), 0).map(1001L))
        assertEquals(1001L, CameraControlHandler(RateAdjuster(Rational(1, 1)), 0).map(1001L))
    }
}
