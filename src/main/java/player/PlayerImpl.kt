/*
 * Wraps fixed tracks behind a check that every read happens on the thread that created the player.
 */
package player

import media.Tracks
import playback.PlaybackSource

/** A player that may only be used on the thread that created it. */
class PlayerImpl(val tracks: Tracks) : PlaybackSource {
    /**
     * Captured during construction, so the constructing thread is the only one allowed.
     */
    private val applicationThread = Thread.currentThread()

    fun verifyApplicationThread() {
        check(Thread.currentThread() == applicationThread) { "Player is accessed on the wrong thread" }
    }

    override fun currentTracks(): Tracks {
        verifyApplicationThread()
        return tracks
    }
}
