/*
 * Checks what a CameraChannelDispatcher does for each integer mode it is built with, across its
 * roles as event consumer, mapper, constructor loader, extractor factory, channel reply and bitmap
 * decoder. Each test builds a fresh dispatcher per mode and asserts results and side effects, such
 * as an executor being shut down or a thread check failing. The last test ties the instance-owner
 * constructor to mode 29.
 */
package camera.channel

import android.graphics.Bitmap
import androidx.media3.decoder.flac.FlacExtractor
import androidx.media3.decoder.flac.FlacLibrary
import androidx.media3.decoder.midi.MidiExtractor
import container.ContainerExtractor
import decoder.ImageDecodingException
import entry.EntryRecord
import instance.InstanceOwner
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import media.MediaTrackGroup
import media.Tracks
import metadata.ValueWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import playback.PlaybackEvent
import playback.PlaybackSource
import player.PlayerImpl
import stream.StreamExtractor
import track.TrackExtractor

@RunWith(RobolectricTestRunner::class)
class CameraChannelDispatcherTest {
    @Test
    fun acceptReadsPlaybackEventsAndShutsDownExecutors() {
        // Mode 7 is handed a playback event and only has to not throw; no result is checked.
        CameraChannelDispatcher(7).accept(PlaybackEvent("payload"))
        val executor = Executors.newSingleThreadExecutor()
        // Mode 3 takes an executor and is expected to shut it down before returning.
        CameraChannelDispatcher(3).accept(executor)
        assertTrue(executor.isShutdown)
    }

    @Test
    fun mapGivesOneTrackTypePerGroupOnThePlayerThreadOnly() {
        // Two groups of types 2 and 1; their track counts, 1 and 3, must not affect the per-group
        // result.
        val tracks = Tracks(listOf(MediaTrackGroup(2, 1), MediaTrackGroup(1, 3)))
        val player = PlayerImpl(tracks)
        // Read on the creating thread, so PlayerImpl's thread check passes; one type per group
        // gives [2, 1].
        assertEquals(listOf(2, 1), CameraChannelDispatcher(1).map(player))
        // Mode 6 reads through a bare PlaybackSource, which has no thread check.
        assertEquals(listOf(2, 1), CameraChannelDispatcher(6).map(PlaybackSource { tracks }))
        // Mode 8 maps a single group to its type, 1, and ignores its length of 3.
        assertEquals(1, CameraChannelDispatcher(8).map(MediaTrackGroup(1, 3)))
        var error: Throwable? = null
        // Runs mode 1 on a new thread. join waits, so error is set before the assertion, and
        // PlayerImpl's check makes it an IllegalStateException.
        thread { error = runCatching { CameraChannelDispatcher(1).map(player) }.exceptionOrNull() }.join()
        assertTrue(error is IllegalStateException)
    }

    @Test
    fun mapReadsWrappedValuesExtractorNamesAndEntries() {
        // Mode 4 gives the wrapped value in a one-element list.
        assertEquals(listOf("value"), CameraChannelDispatcher(4).map(ValueWrapper("value")))
        // Mode 5 gives the extractor's simple class name.
        assertEquals("ContainerExtractor", CameraChannelDispatcher(5).map(ContainerExtractor()))
        val entry = EntryRecord("iso", 100)
        // Modes 10 and 11 read the entry's name and its value.
        assertEquals("iso", CameraChannelDispatcher(10).map(entry))
        assertEquals(100, CameraChannelDispatcher(11).map(entry))
    }

    @Test
    fun mapAnswersCaptureChecks() {
        // Mode 18 answers true even for null and mode 19 answers null. The capture test relies on
        // this, using 18 as an accepting checker and 19 as one that never accepts.
        assertEquals(true, CameraChannelDispatcher(18).map(null))
        assertNull(CameraChannelDispatcher(19).map(null))
        // Mode 21 is true when any element is true: [false, true] gives true, while [false] and an
        // empty list give false.
        assertEquals(true, CameraChannelDispatcher(21).map(listOf(false, true)))
        assertEquals(false, CameraChannelDispatcher(21).map(listOf(false)))
        assertEquals(false, CameraChannelDispatcher(21).map(emptyList<Boolean>()))
        // Modes 23 and 2 both answer false for null.
        assertEquals(false, CameraChannelDispatcher(23).map(null))
        assertEquals(false, CameraChannelDispatcher(2).map(null))
    }

    @Test
    fun loadConstructorGivesFlacWhileItsLibraryIsAvailableElseMidi() {
        // While the FLAC library is available, mode 13 loads a one-argument constructor that
        // builds a FlacExtractor.
        assertTrue(CameraChannelDispatcher(13).loadConstructor()!!.newInstance(0) is FlacExtractor)
        // The flag is shared, so the finally block restores it for later tests even when the null
        // assertion fails.
        FlacLibrary.available = false
        try {
            assertNull(CameraChannelDispatcher(13).loadConstructor())
        } finally {
            FlacLibrary.available = true
        }
        // Mode 2 loads a no-argument constructor that builds a MidiExtractor.
        assertTrue(CameraChannelDispatcher(2).loadConstructor()!!.newInstance() is MidiExtractor)
    }

    @Test
    fun createExtractorsGivesANewOneItemArrayEachCall() {
        val factory = CameraChannelDispatcher(0)
        // Mode 0 gives a one-element array, and a second call must build a new extractor rather
        // than reuse the first.
        val first = factory.createExtractors()
        assertTrue(first.single() is ImageExtractor)
        assertNotSame(first[0], factory.createExtractors().single())
        // Modes 15 and 27 pick the container and stream extractors, and mode 2 falls back to
        // TrackExtractor.
        assertTrue(CameraChannelDispatcher(15).createExtractors().single() is ContainerExtractor)
        assertTrue(CameraChannelDispatcher(27).createExtractors().single() is StreamExtractor)
        assertTrue(CameraChannelDispatcher(2).createExtractors().single() is TrackExtractor)
    }

    @Test
    fun replyReadsSuccessErrorsAndConnectionErrors() {
        val reply = CameraChannelDispatcher(2)
        // A one-item list and a three-item list with String code and message are both accepted
        // without throwing.
        reply.reply(listOf(null))
        reply.reply(listOf("code", "message", null))
        // A reply that is not a list must not throw either.
        reply.reply("no list")
        // Three items that are not Strings must throw ClassCastException rather than be accepted.
        assertThrows(ClassCastException::class.java) { reply.reply(listOf(1, 2, 3)) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun decodeBitmapDecodesImagesAndNamesBothLengthsOnFailure() {
        val png = ByteArrayOutputStream()
        // Encodes a real 3 by 2 PNG; NATIVE graphics mode lets Robolectric run real bitmap
        // encoding and decoding.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        // Passes the full length, so the decoded bitmap must keep width 3 and height 2.
        val bitmap = CameraChannelDispatcher.decodeBitmap(png.toByteArray(), png.size())
        assertEquals(listOf(3, 2), listOf(bitmap.width, bitmap.height))
        val error = assertThrows(ImageDecodingException::class.java) {
            // Three bytes that are no image, with a shorter input length of 2.
            CameraChannelDispatcher.decodeBitmap(byteArrayOf(1, 2, 3), 2)
        }
        // The failure message must name both the array length and the length passed in.
        assertTrue(error.message!!.contains("data.length = 3, input length = 2"))
    }

    @Test
    fun instanceOwnerConstructorTakesEveryElseBranch() {
        // The InstanceOwner constructor fixes mode 29, which no branch names, so the extractor
        // factory falls back to TrackExtractor.
        val dispatcher = CameraChannelDispatcher(InstanceOwner(RuntimeEnvironment.getApplication()))
        assertEquals(29, dispatcher.mode)
        assertTrue(dispatcher.createExtractors().single() is TrackExtractor)
    }
}
