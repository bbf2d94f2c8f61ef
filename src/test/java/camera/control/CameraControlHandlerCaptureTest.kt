/*
 * Exercises CameraControlHandler in its capture roles: buffering frames from an image reader,
 * waiting on capture results with a timeout, and starting operations that complete a Completer. A
 * direct executor and a request handle that completes every submission at once with "result" keep
 * these flows synchronous, so Futures.getDone can read them. Only the timeout test uses the real
 * scheduler, and it shuts that scheduler down at the end.
 */
package camera.control

import camera.channel.CameraChannelDispatcher
import com.google.common.util.concurrent.Futures
import completion.Completer
import completion.FutureResolver
import core.CaptureRequestHandle
import futures.ImmediateFutures
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import session.AePreCaptureTask
import session.CameraController
import session.CapturePipeline
import session.CaptureResultListener
import session.FocusMetering
import session.PostCaptureStep
import session.ZslController

@RunWith(RobolectricTestRunner::class)
class CameraControlHandlerCaptureTest {
    private val direct = Executor { it.run() }
    private val requests = CaptureRequestHandle { it.onCaptureCompleted("result") }
    private val scheduler = Executors.newSingleThreadScheduledExecutor()

    @Test
    fun onImageAvailableBuffersTheNewestFrame() {
        val zsl = ZslController()
        val listener = CameraControlHandler(zsl, 0)
        // A ready frame goes into the buffer, a null means no new frame, and a closed reader's
        // IllegalStateException must be logged rather than thrown.
        listener.onImageAvailable { "frame" }
        listener.onImageAvailable { null }
        listener.onImageAvailable { throw IllegalStateException("closed") }
        assertEquals(listOf("frame"), zsl.imageBuffer.toList())
        // Only the closed reader writes a log entry under that tag.
        assertEquals(1, ShadowLog.getLogsForTag("ZslControlImpl").size)
    }

    @Test
    fun applyWaitsForTheTimeoutThenRemovesItsListener() {
        val removed = CountDownLatch(1)
        // The controller's executor runs each task and then counts down, so the latch trips once
        // the listener-removal task has run.
        val control = CameraController({ it.run(); removed.countDown() }, FocusMetering(requests))
        val timeout = TimeUnit.MILLISECONDS.toNanos(300)
        val transform = CameraControlHandler(CapturePipeline(control, scheduler, timeout, ZslController()), 0)
        // false and null both short-circuit to the shared completed result, which the test checks
        // by identity.
        assertSame(ImmediateFutures.completed, transform.apply(false))
        assertSame(ImmediateFutures.completed, transform.apply(null))

        val start = System.nanoTime()
        // true registers one listener and waits; no capture result ever arrives, so only the
        // timeout can end the wait.
        val result = transform.apply(true)
        assertEquals(1, control.captureResultListeners.size)
        // The timed wait gives null after at least 300 ms rather than failing with
        // TimeoutException.
        assertNull(result.delegate.get(5, TimeUnit.SECONDS))
        assertTrue(System.nanoTime() - start >= timeout)
        // Removal runs on the controller's executor after the timeout, so the test waits on the
        // latch before checking that the list is empty.
        assertTrue(removed.await(5, TimeUnit.SECONDS))
        assertTrue(control.captureResultListeners.isEmpty())
        scheduler.shutdown()
    }

    /** Hands a new completer to [resolver], checks the tag it returns, and gives the value it completed with. */
    private fun complete(resolver: FutureResolver, tag: String): Any? {
        val completer = Completer()
        assertEquals(tag, resolver.attachCompleter(completer))
        return Futures.getDone(completer.future)
    }

    @Test
    fun attachCompleterStartsAndCompletesEachOperation() {
        // Each operation returns a tag that names it and completes the completer; release and
        // session update complete with null.
        assertNull(complete(CameraControlHandler(AudioSource(direct), 0), "AudioSource-release"))
        val control = CameraController(direct, FocusMetering(requests))
        assertNull(complete(CameraControlHandler(control, 9), "updateSessionConfigAsync"))
        val task = AePreCaptureTask(control)
        // The precapture completes with the request handle's result, and it must also mark the
        // task as triggered.
        assertEquals("result", complete(CameraControlHandler(task, 11), "AePreCapture"))
        assertTrue(task.state.triggered)
        val zsl = ZslController()
        zsl.imageBuffer.enqueue("frame")
        val pipeline = CapturePipeline(control, scheduler, 1, zsl)
        assertNull(complete(CameraControlHandler(PostCaptureStep(pipeline), 12), "invokePostCaptureFuture"))
        // The post-capture step must empty the pipeline's zero-shutter-lag buffer.
        assertTrue(zsl.imageBuffer.isEmpty())
        // This constructor takes the request handle directly and completes with the submitted
        // capture's result.
        assertEquals("result", complete(CameraControlHandler(pipeline, requests), "submitStillCapture"))

        val listener = CaptureResultListener(CameraChannelDispatcher(18))
        val completer = Completer()
        // Mode 2 on a listener returns its tag and stores the completer in the listener instead of
        // completing it.
        assertEquals("waitFor3AResult", CameraControlHandler(listener, 2).attachCompleter(completer))
        assertSame(completer, listener.completer)
        // Mode 18 accepts null, so a single result completes the future.
        listener.onCaptureResult(null)
        assertTrue(completer.future.isDone)
        val rejecting = CaptureResultListener(CameraChannelDispatcher(19))
        // Mode 19 never answers true, so this listener's own future stays pending.
        rejecting.onCaptureResult(null)
        assertFalse(rejecting.future.delegate.isDone)
    }
}
