/*
 * Bundles several callback interfaces into one class, with an integer mode fixed at construction
 * choosing what each multi-case method does. map turns players, playback sources, track groups,
 * entry records and capture results into lists, types, names or fixed values. Modes 1 and 6 build
 * a second dispatcher in mode 8 so that each track group maps to its type. loadConstructor finds
 * an extension extractor constructor by reflection, and createExtractors returns a one-element
 * extractor array. reply turns a channel response into an error, and decodeBitmap wraps decoder
 * failures in ImageDecodingException.
 */
package camera.channel

import android.graphics.Bitmap
import android.hardware.camera2.TotalCaptureResult
import camerax.ChannelError
import collect.ImmutableLists
import collect.ListTransforms
import container.ContainerExtractor
import decoder.ImageDecodingException
import entry.EntryRecord
import events.EventConsumer
import extractor.Extractor
import extractor.ExtractorsFactory
import function.Mapper
import image.BitmapDecoder
import instance.InstanceOwner
import io.flutter.view.ChannelErrorFactory
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutorService
import media.ImageDecodeException
import media.MediaTrackGroup
import messaging.Reply
import metadata.ValueWrapper
import playback.PlaybackEvent
import playback.PlaybackSource
import player.PlayerImpl
import result.Results
import stream.StreamExtractor
import track.TrackExtractor
import util.ItemConsumer

/** Shared callback object; [mode] selects what each method does. */
class CameraChannelDispatcher(@JvmField val mode: Int) :
    ExtractorsFactory, EventConsumer, ItemConsumer, Mapper, Reply {

    /**
     * The owner argument is not used. The instance always gets mode 29, which takes every else
     * branch: executor shutdown in accept, false in map, the MIDI constructor in loadConstructor
     * and TrackExtractor in createExtractors.
     */
    constructor(owner: InstanceOwner) : this(29)

    override fun accept(o: Any?) {
        // Mode 7 expects a PlaybackEvent, and every other mode treats the argument as an
        // ExecutorService and shuts it down.
        when (mode) {
            7 -> {
                // Null check on the payload only.
                (o as PlaybackEvent).payload.javaClass
            }
            else -> {
                (o as ExecutorService).shutdown()
            }
        }
    }

    override fun map(o: Any?): Any? {
        when (mode) {
            // Checks the calling thread first, then maps each group of the player's current tracks
            // to its type through a mode-8 dispatcher and copies the result into an immutable
            // list.
            1 -> {
                val player = o as PlayerImpl
                player.verifyApplicationThread()
                val tracks = player.tracks
                val mapper = CameraChannelDispatcher(8)
                return ImmutableLists.copyOf(ListTransforms.transform(tracks.groups, mapper))
            }
            // Wraps the single value in a one-element immutable list.
            4 -> return ImmutableLists.of((o as ValueWrapper).value)
            5 -> {
                val extractor = o as Extractor
                // Returns the runtime class's simple name, so a TrackExtractor instance gives
                // "TrackExtractor".
                return extractor.javaClass.simpleName
            }
            // Does the same as mode 1, but reads the tracks from a PlaybackSource and skips the
            // thread check.
            6 -> {
                val tracks = (o as PlaybackSource).currentTracks()
                val mapper = CameraChannelDispatcher(8)
                return ImmutableLists.copyOf(ListTransforms.transform(tracks.groups, mapper))
            }
            8 -> return (o as MediaTrackGroup).type
            10 -> return (o as EntryRecord).name
            11 -> return (o as EntryRecord).value
            // Modes 18, 19, 23 and the default only check the argument's type, and the nullable
            // cast accepts null. Mode 18 returns true, 19 returns null, and 23 and the default
            // return false.
            18 -> {
                o as Void?
                return true
            }
            19 -> {
                o as TotalCaptureResult?
                return null
            }
            // True when any element equals Boolean true, so [false, true] gives true and an empty
            // list gives false.
            21 -> return (o as List<*>).contains(true)
            23 -> {
                o as TotalCaptureResult?
                return false
            }
            else -> {
                o as TotalCaptureResult?
                return false
            }
        }
    }

    /** Loads an extension extractor by reflection; null when the FLAC library is not available. */
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    fun loadConstructor(): Constructor<out Extractor>? {
        // Every mode other than 13 returns the no-argument MidiExtractor constructor without any
        // availability check, and a missing class raises ClassNotFoundException.
        when (mode) {
            // Calls the static isAvailable by reflection. Comparing with true makes a null or
            // false result take the null branch, and the FLAC constructor that is returned takes
            // one int.
            13 -> return if (true == Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                    .getMethod("isAvailable").invoke(null)
            ) {
                Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor::class.java)
                    .getConstructor(Int::class.javaPrimitiveType)
            } else {
                null
            }
            else -> return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                .asSubclass(Extractor::class.java)
                .getConstructor()
        }
    }

    /**
     * Each call returns a fresh one-element array: modes 0, 15 and 27 pick their own extractor and
     * every other mode gets TrackExtractor.
     */
    override fun createExtractors(): Array<Extractor> {
        return when (mode) {
            0 -> arrayOf<Extractor>(ImageExtractor())
            15 -> arrayOf<Extractor>(ContainerExtractor())
            27 -> arrayOf<Extractor>(StreamExtractor())
            else -> arrayOf<Extractor>(TrackExtractor())
        }
    }

    override fun reply(o: Any?) {
        // An empty or one-element list counts as success and does nothing, while any non-list
        // reply, including null, is taken as a failed connection.
        if (o is List<*>) {
            if (o.size > 1) {
                Results.failure(ChannelError(o[0] as String, o[1] as String, o[2] as String?))
            }
        } else {
            ChannelErrorFactory.connectionError(
                "channel-error",
                "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.pigeon_newInstance'.",
                "",
            )
        }
    }

    companion object {
        @JvmStatic
        @Throws(ImageDecodingException::class)
        fun decodeBitmap(data: ByteArray, length: Int): Bitmap {
            // Decoder failures are rethrown with both the array size and the requested length in
            // the message, while I/O errors are wrapped with no message of their own.
            try {
                return BitmapDecoder.decode(data, length)
            } catch (e: ImageDecodeException) {
                throw ImageDecodingException(
                    "Could not decode image data with BitmapFactory. (data.length = " + data.size +
                        ", input length = " + length + ")",
                    e,
                )
            } catch (e: IOException) {
                throw ImageDecodingException(e)
            }
        }
    }
}
