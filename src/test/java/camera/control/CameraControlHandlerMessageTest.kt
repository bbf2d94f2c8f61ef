/*
 * Drives CameraControlHandler's channel-message role. Each message is a list whose first item is a
 * new identifier and whose other items are arguments. The handler registers the object it builds
 * in the registrar's instance manager. Success replies with a one-item list holding null, while
 * failure replies with the three-item wrapped error and registers nothing. The last two tests
 * cover the reply roles for key events and strong-reference removal, checked through Robolectric's
 * log shadow.
 */
package camera.control

import android.hardware.camera2.CaptureRequest
import android.hardware.display.DisplayManager
import android.util.Range
import android.util.Size
import android.view.Display
import camerax.PreferredSizeFilter
import camerax.ProxyApiHandler
import camerax.ProxyApiListener
import camerax.ProxyHandle
import camerax.ResolutionApiHandler
import core.CameraInfo
import imaging.MeteringPointInfo
import input.KeyEventResponse
import instance.InstanceOwner
import instance.StrongReference
import observer.ObserverAdapter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import resolution.AspectRatioRule
import resolution.ResolutionRule
import resolution.ResolutionSelection

@RunWith(RobolectricTestRunner::class)
class CameraControlHandlerMessageTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty instance
     * map.
     */
    private val registrar = InstanceOwner(RuntimeEnvironment.getApplication())
    private val instances = registrar.instanceManager
    private val api = ProxyApiHandler(registrar)
    private val resolutionApi = ResolutionApiHandler(registrar)

    /** Sends [args] to a handler of [target] in [mode] and returns its reply. */
    private fun send(target: Any, mode: Int, vararg args: Any?): List<Any?> {
        var reply: List<Any?>? = null
        // The reply callback runs synchronously, so reply is set when onMessage returns; the !!
        // fails any test whose handler never replies.
        CameraControlHandler(target, mode).onMessage(args.toList()) { reply = it }
        return reply!!
    }

    @Test
    fun onMessageRegistersEachNewObjectUnderItsIdentifier() {
        val options = mapOf<CaptureRequest.Key<*>, Any?>(CaptureRequest.CONTROL_AE_LOCK to true)
        val size = Size(640, 480)
        val filter = PreferredSizeFilter(size)
        val ratioRule = AspectRatioRule()
        // Each send uses its own identifier, 1 to 10, so the assertions below can look each object
        // up.
        val replies = listOf(
            send(api, 20, 1L),
            send(api, 21, 2L, 15L, 30L),
            send(api, 22, 3L, 640L, 480L),
            send(api, 23, 4L),
            send(api, 24, 5L, options),
            send(api, 26, 6L),
            send(resolutionApi, 27, 7L, size),
            send(resolutionApi, 28, 8L, filter, null, null),
            send(resolutionApi, 28, 9L, null, ResolutionRule(), ratioRule),
            send(resolutionApi, 2, 10L),
        )
        assertEquals(List(10) { listOf(null) }, replies)
        assertTrue(instances[1L] is ProxyApiListener)
        // Mode 21 builds a Range from its two longs; the failure test reverses their order.
        assertEquals(Range(15, 30), instances[2L])
        // Mode 22 builds a Size from width and height.
        assertEquals(size, instances[3L])
        // Mode 23 registers the CONTROL_AE_LOCK key itself, checked by identity.
        assertSame(CaptureRequest.CONTROL_AE_LOCK, instances[4L])
        // Mode 24 must register a map equal to the options it was sent.
        assertEquals(options, instances[5L])
        assertTrue(instances[6L] is ObserverAdapter)
        assertSame(size, (instances[7L] as PreferredSizeFilter).size)
        val byDefault = instances[8L] as ResolutionSelection
        // With no aspect-ratio rule given, mode 28 uses the shared default, checked by identity.
        assertSame(AspectRatioRule.defaultRule, byDefault.aspectRatioRule)
        assertSame(filter, byDefault.sizeFilter)
        // A given aspect-ratio rule is kept as it is.
        assertSame(ratioRule, (instances[9L] as ResolutionSelection).aspectRatioRule)
        assertTrue(instances[10L] is ProxyHandle)
    }

    @Test
    fun onMessageRepliesTheWrappedErrorAndRegistersNothingOnFailure() {
        // Range rejects a lower bound above the upper one, 30 above 15, so the reply is the
        // wrapped IllegalArgumentException.
        val reply = send(api, 21, 1L, 30L, 15L)
        assertEquals("IllegalArgumentException", reply[0])
        // Wrapped errors always hold three items: class name, text and details.
        assertEquals(3, reply.size)
        assertTrue(instances.isEmpty())
    }

    @Test
    fun onMessageRegistersAMeteringPointOnlyWhereTheContextHasADisplay() {
        val application = RuntimeEnvironment.getApplication()
        val display = application.getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY)
        // A display context gives this registrar a Display that mode 25 can use; the test expects
        // the plain application registrar to fail.
        val displayRegistrar = InstanceOwner(application.createDisplayContext(display))
        val cameraInfo = object : CameraInfo {}
        assertEquals(listOf(null), send(ProxyApiHandler(displayRegistrar), 25, 1L, cameraInfo, 0.25, 0.5))
        val point = displayRegistrar.instanceManager[1L] as MeteringPointInfo
        assertEquals(display.displayId, point.display.displayId)
        assertSame(cameraInfo, point.cameraInfo)
        // The doubles 0.25 and 0.5 arrive as floats, and both are exact in float.
        assertEquals(listOf(0.25f, 0.5f), listOf(point.x, point.y))

        // The plain application registrar must reply with a three-item error and register nothing.
        assertEquals(3, send(api, 25, 2L, cameraInfo, 0.25, 0.5).size)
        assertTrue(instances.isEmpty())
    }

    @Test
    fun replyReportsWhetherTheKeyEventWasHandled() {
        val handled = mutableListOf<Boolean>()
        // The outer mode-8 handler is the reply under test; the inner handler carries the
        // KeyEventResponse that it reports to.
        val reply = CameraControlHandler(CameraControlHandler(KeyEventResponse { handled.add(it) }, 0), 8)
        reply.reply(JSONObject("{\"handled\": true}"))
        reply.reply(JSONObject("{\"handled\": false}"))
        // A null reply counts as not handled and writes nothing to the log.
        reply.reply(null)
        assertTrue(ShadowLog.getLogsForTag("KeyEventChannel").isEmpty())
        // A JSON object without a handled field also reports false, and it is the only reply that
        // writes to the log.
        reply.reply(JSONObject("{}"))
        assertEquals(listOf(true, false, false, false), handled)
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size)
    }

    @Test
    fun replyLogsAFailedStrongReferenceRemoval() {
        val reply = CameraControlHandler(StrongReference(42), 2)
        // A one-item list is success and writes nothing to the log.
        reply.reply(listOf(null))
        assertTrue(ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").isEmpty())
        // An error list and a reply that is not a list each log the failure message naming
        // identifier 42.
        reply.reply(listOf("code", "message", null))
        reply.reply("no list")
        assertEquals(
            List(2) { "Failed to remove Dart strong reference with identifier: 42" },
            ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").map { it.msg },
        )
    }
}
