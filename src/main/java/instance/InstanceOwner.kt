/*
 * Keeps an Android context together with a map from identifiers to registered instances; each
 * owner has its own map.
 */
package instance

import android.content.Context

/** The registrar: holds the Android [context] and the [instanceManager] of its instances. */
class InstanceOwner(val context: Context) {
    val instanceManager = InstanceManager()
}

/** Maps identifiers to the instances registered under them. */
class InstanceManager : HashMap<Long, Any>() {
    /**
     * Adding an identifier that is already present replaces the earlier instance.
     */
    fun add(identifier: Long, instance: Any) {
        put(identifier, instance)
    }
}

/** A strong reference held on the other side of the channel under [identifier]. */
class StrongReference(val identifier: Long)
