/*
 * Describes one track of a group on a renderer with its format support, and declares the factory
 * that builds these per track.
 */
package selection

import collect.ImmutableArrayList
import media.MediaTrackGroup

class SelectionParameters

/** Track [trackIndex] of [group] on renderer [rendererIndex], with its format [support]. */
class TrackInfo(
    val rendererIndex: Int,
    val group: MediaTrackGroup,
    val trackIndex: Int,
    val parameters: SelectionParameters,
    val support: Int,
)

fun interface TrackInfoFactory {
    fun create(rendererIndex: Int, group: MediaTrackGroup, formatSupports: IntArray): ImmutableArrayList
}
