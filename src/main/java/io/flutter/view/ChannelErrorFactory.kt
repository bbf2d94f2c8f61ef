/*
 * Builds channel errors from a code, a message and optional details.
 */
package io.flutter.view

import camerax.ChannelError

object ChannelErrorFactory {
    fun connectionError(code: String, message: String, details: String?): ChannelError =
        ChannelError(code, message, details)
}
