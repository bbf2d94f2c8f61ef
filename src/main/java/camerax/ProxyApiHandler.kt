/*
 * Declares holder types: two handlers that each carry an instance registrar, a listener and a
 * handle that wrap those handlers, and a preferred-size filter. The only logic turns
 * capture-request options into a read-only map.
 */
package camerax

import android.hardware.camera2.CaptureRequest
import android.util.Size
import instance.InstanceOwner
import java.util.Collections

/** Handles the proxy API calls of [registrar]. */
class ProxyApiHandler(val registrar: InstanceOwner) {
    /**
     * buildRequestOptions copies into a LinkedHashMap first, which keeps the caller's order, so
     * later changes to the caller's map don't show through the read-only view.
     */
    companion object {
        /** A read-only copy of [options]. */
        fun buildRequestOptions(options: Map<CaptureRequest.Key<*>, Any?>): Map<CaptureRequest.Key<*>, Any?> =
            Collections.unmodifiableMap(LinkedHashMap(options))
    }
}

/** Handles the resolution API calls of [registrar]. */
class ResolutionApiHandler(val registrar: InstanceOwner)

class ProxyApiListener(val api: ProxyApiHandler)

class ProxyHandle(val api: ResolutionApiHandler)

/** Prefers resolutions of [size]. */
class PreferredSizeFilter(val size: Size)
