/*
 * Defines a playback event payload and a source of current tracks.
 */
package playback

import media.Tracks

class PlaybackEvent(val payload: Any)

fun interface PlaybackSource {
    fun currentTracks(): Tracks
}
