/*
 * Gathers many callback interfaces around one target object; methods with a mode switch pick their
 * case by mode, and the others always cast target to one fixed type. attachCompleter starts an
 * asynchronous camera step and links it to a Completer. apply waits for capture results behind a
 * timeout. onMessage builds objects from Pigeon message arguments and registers each one in the
 * instance manager under the identifier sent from Dart. reply interprets channel responses, and
 * the remaining methods adapt image acquisition, timestamp conversion, codec scoring, track info
 * creation and rate scaling to their interfaces.
 */
package camera.control

import android.content.Context
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Display
import android.view.WindowManager
import binding.ChannelReply
import camera.channel.CameraChannelDispatcher
import camerax.ChannelError
import camerax.PreferredSizeFilter
import camerax.ProxyApiHandler
import camerax.ProxyApiListener
import camerax.ProxyHandle
import camerax.ResolutionApiHandler
import codec.CodecInfo
import codec.CodecUtil
import codec.ScoreProvider
import collect.ImmutableArrayList
import collect.ImmutableLists
import com.bumptech.glide.FutureWrappers
import completion.Completer
import completion.FutureResolver
import concurrent.FutureResult
import core.CameraInfo
import core.CaptureRequestHandle
import core.ImageAvailableListener
import core.ImageReaderProxy
import extractor.TimedSource
import extractor.TimestampConverter
import function.Mapper
import futures.AsyncTransform
import futures.ImmediateFutures
import futures.TimedFuture
import imaging.MeteringPointInfo
import input.KeyEventResponse
import instance.StrongReference
import java.util.concurrent.TimeUnit
import logging.CameraLog
import media.MediaTrackGroup
import media.TrackFormat
import messaging.MessageHandler
import messaging.Reply
import observer.ObserverAdapter
import org.json.JSONException
import org.json.JSONObject
import pigeon.PigeonErrors
import resolution.AspectRatioRule
import resolution.ResolutionRule
import resolution.ResolutionSelection
import result.Results
import selection.SelectionParameters
import selection.TrackInfo
import selection.TrackInfoFactory
import session.AePreCaptureTask
import session.CameraController
import session.CaptureCallbackTask
import session.CapturePipeline
import session.CaptureResultListener
import session.PostCaptureStep
import session.ZslController
import tasks.IndexedRunnable
import util.Numbers
import video.RateAdjuster
import work.IndexedTask

/** Shared callback object; [mode] selects what each method does with [target]. */
class CameraControlHandler(@JvmField val target: Any?, @JvmField val mode: Int) :
    FutureResolver,
    ScoreProvider,
    Mapper,
    TrackInfoFactory,
    Reply,
    AsyncTransform,
    ImageAvailableListener,
    TimestampConverter,
    MessageHandler {

    /**
     * The pipeline argument is not used. The request handle becomes the target in mode 13, which
     * attachCompleter uses to submit a still capture.
     */
    constructor(pipeline: CapturePipeline, request: CaptureRequestHandle) : this(request, 13)

    /**
     * When no image is ready the reader gives null and nothing is queued. An IllegalStateException
     * from the reader is logged and swallowed, so the callback never throws it.
     */
    override fun onImageAvailable(reader: ImageReaderProxy) {
        val controller = target as ZslController
        try {
            val image = reader.acquireLatestImage()
            if (image != null) {
                controller.imageBuffer.enqueue(image)
            }
        } catch (e: IllegalStateException) {
            CameraLog.error("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
        }
    }

    override fun apply(o: Any?): FutureResult {
        // A null or false argument returns an already completed future, and no listener is
        // registered.
        val enabled = o as Boolean?
        val pipeline = target as CapturePipeline
        if (true == enabled) {
            val timeoutNanos = pipeline.timeoutNanos
            // The checker is a CameraChannelDispatcher in mode 20, whose map returns false for
            // every capture result.
            val checker = CameraChannelDispatcher(20)
            // Conversion truncates: 1_000_000_000 ns gives 1000 ms, and 1_500_000 ns gives 1 ms.
            val timeoutMillis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos)
            val listener = CaptureResultListener(checker)
            val control = pipeline.control
            control.addCaptureResultListener(listener)
            val task = IndexedRunnable(10, control, listener)
            val future = listener.future
            // The follow-up task is attached to the listener's future and runs on the control's
            // executor once that future completes.
            future.delegate.addListener(task, control.executor)
            // The caller receives the listener's future bounded by the pipeline's scheduler and
            // the timeout in milliseconds.
            return FutureWrappers.wrap(TimedFuture(future, pipeline.scheduler, timeoutMillis, 1))
        } else {
            return ImmediateFutures.completed
        }
    }

    override fun convert(timeUs: Long): Long {
        val source = target as TimedSource
        // For example, 2_000_000 µs at a sample rate of 44100 gives 88200. The result is clamped
        // to [0, totalSamples - 1], so negative times become 0 and times past the end become the
        // last sample index.
        return Numbers.constrainValue(timeUs * source.sampleRate / 1000000L, 0L, source.totalSamples - 1L)
    }

    override fun score(o: Any?): Int {
        val codecInfo = o as CodecInfo
        val format = target as TrackFormat
        val sampleMimeType = format.sampleMimeType
        val mimeType = codecInfo.mimeType
        // Scores 1 only when the codec's MIME type matches the format's sample type or its
        // alternative and the codec reports support with the false flag. Every other case scores
        // 0.
        return if ((mimeType == sampleMimeType || mimeType == CodecUtil.alternativeMimeType(format)) &&
            codecInfo.isFormatSupported(format, false)
        ) 1 else 0
    }

    /**
     * Builds one TrackInfo for each track index from 0 until group.length, so formatSupports needs
     * at least that many entries.
     */
    override fun create(rendererIndex: Int, group: MediaTrackGroup, formatSupports: IntArray): ImmutableArrayList {
        val builder = ImmutableLists.builder()
        for (trackIndex in 0 until group.length) {
            val support = formatSupports[trackIndex]
            val parameters = target as SelectionParameters
            builder.add(TrackInfo(rendererIndex, group, trackIndex, parameters, support))
        }
        return builder.build()
    }

    override fun attachCompleter(completer: Completer): Any? {
        // Each mode starts or arranges one step tied to the completer, then returns a string
        // naming that operation.
        when (mode) {
            0 -> {
                val source = target as AudioSource
                // Mode 0 hands the release work to the source's own executor instead of running it
                // on the caller's thread.
                source.executor.execute(IndexedTask(11, source, completer))
                return "AudioSource-release"
            }
            9 -> {
                val control = target as CameraController
                val task = IndexedRunnable(5, control, completer)
                control.executor.execute(task)
                return "updateSessionConfigAsync"
            }
            11 -> {
                val task = target as AePreCaptureTask
                // The triggered flag is set right after the trigger call is made, not when
                // precapture finishes.
                task.control.focusMetering.triggerAePrecapture(completer)
                task.state.triggered = true
                return "AePreCapture"
            }
            12 -> {
                (target as PostCaptureStep).owner.captureHandler.release()
                // The captured handler is released first, then the completer finishes with null
                // before this method returns.
                completer.set(null)
                return "invokePostCaptureFuture"
            }
            13 -> {
                // The completer travels inside the capture callback that is submitted with the
                // request.
                val callback = CaptureCallbackTask(0, completer)
                (target as CaptureRequestHandle).submit(callback)
                return "submitStillCapture"
            }
            else -> {
                (target as CaptureResultListener).completer = completer
                return "waitFor3AResult"
            }
        }
    }

    override fun onMessage(message: Any?, reply: ChannelReply) {
        // Every mode reads the identifier from args[0], builds one object and adds it to the
        // instance manager. On success the reply is [null], and any Throwable inside the try is
        // sent back through PigeonErrors.wrapError. The argument casts run before the try, so a
        // wrongly typed argument throws from onMessage instead of being replied.
        when (mode) {
            20 -> {
                val api = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.add(identifier, ProxyApiListener(api))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            21 -> {
                val api = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val lower = args[1] as Long
                val upper = args[2] as Long
                val wrapped: List<Any?> = try {
                    // The Long bounds are narrowed with toInt, which keeps only the low 32 bits,
                    // so 4294967301 (2^32 + 5) becomes 5.
                    api.registrar.instanceManager.add(identifier, Range(lower.toInt(), upper.toInt()))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            22 -> {
                val api = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val width = args[1] as Long
                val height = args[2] as Long
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.add(identifier, Size(width.toInt(), height.toInt()))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            23 -> {
                val api = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.add(identifier, CaptureRequest.CONTROL_AE_LOCK)
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            24 -> {
                val api = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val options = args[1] as Map<CaptureRequest.Key<*>, Any?>
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.add(identifier, ProxyApiHandler.buildRequestOptions(options))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            25 -> {
                val api = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val cameraInfo = args[1] as CameraInfo
                val x = args[2] as Double
                val y = args[3] as Double
                val wrapped: List<Any?> = try {
                    val registrar = api.registrar
                    val manager = registrar.instanceManager
                    val display: Display?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        display = registrar.context.display
                    } else {
                        display = (registrar.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    }
                    // A missing display throws inside the try, so Dart receives a wrapped error
                    // and nothing is registered.
                    if (display == null) {
                        throw IllegalStateException("A Display could not be retrieved.")
                    }
                    // The Dart doubles are narrowed to Float for the metering point.
                    manager.add(identifier, MeteringPointInfo(display, cameraInfo, x.toFloat(), y.toFloat()))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            26 -> {
                val api = target as ProxyApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.add(identifier, ObserverAdapter(api, 1))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            27 -> {
                val api = target as ResolutionApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val size = args[1] as Size
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.add(identifier, PreferredSizeFilter(size))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            28 -> {
                val api = target as ResolutionApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val filter = args[1] as PreferredSizeFilter?
                val rule = args[2] as ResolutionRule?
                val aspectRule = args[3] as AspectRatioRule?
                val wrapped: List<Any?> = try {
                    val manager = api.registrar.instanceManager
                    // A null aspect-ratio rule falls back to AspectRatioRule.defaultRule, while a
                    // null resolution rule or filter is passed through as null.
                    val ratioRule = aspectRule ?: AspectRatioRule.defaultRule
                    manager.add(identifier, ResolutionSelection(ratioRule, rule, filter))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
            else -> {
                val api = target as ResolutionApiHandler
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.add(identifier, ProxyHandle(api))
                    listOf(null)
                } catch (e: Throwable) {
                    PigeonErrors.wrapError(e)
                }
                reply.send(wrapped)
            }
        }
    }

    override fun reply(o: Any?) {
        when (mode) {
            8 -> {
                // handled stays false when the reply is null or its JSON cannot be read. onHandled
                // runs exactly once either way, on the KeyEventResponse held by the nested
                // handler's target.
                var handled = false
                if (o != null) {
                    try {
                        handled = (o as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e)
                    }
                }
                ((target as CameraControlHandler).target as KeyEventResponse).onHandled(handled)
            }
            else -> {
                val identifier = (target as StrongReference).identifier
                // A list with more than one element is an error reply, and an empty or one-element
                // list is success and logs nothing. A non-list reply, including null, is logged as
                // a failed connection for the same identifier.
                if (o is List<*>) {
                    if (o.size > 1) {
                        Results.failure(ChannelError(o[0] as String, o[1] as String, o[2] as String?))
                        Log.e(
                            "PigeonProxyApiRegistrar",
                            "Failed to remove Dart strong reference with identifier: " + identifier,
                        )
                    }
                } else {
                    Results.failure(
                        ChannelError(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference'.",
                            "",
                        )
                    )
                    Log.e(
                        "PigeonProxyApiRegistrar",
                        "Failed to remove Dart strong reference with identifier: " + identifier,
                    )
                }
            }
        }
    }

    override fun map(o: Any?): Any? {
        // When the ratio is non-null and differs from 1 (numerator not equal to denominator), the
        // value is scaled and rounded. For example, a ratio of 1/2 and a value of 1001 give
        // Math.round(500.5) = 501, and a null ratio returns the value unchanged.
        var value = o as Long
        val ratio = (target as RateAdjuster).ratio
        if (ratio != null && ratio.denominator != ratio.numerator) {
            value = Math.round(ratio.toDouble() * value)
        }
        return value
    }
}
