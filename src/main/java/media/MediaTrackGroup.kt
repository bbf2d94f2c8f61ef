/*
 * Holds plain track data: typed groups, a list of them, a MIME type, and an IOException for
 * decoding.
 */
package media

import java.io.IOException

/** A group of [length] tracks of one [type]. */
class MediaTrackGroup(val type: Int, val length: Int)

class Tracks(val groups: List<MediaTrackGroup>)

class TrackFormat(val sampleMimeType: String?)

class ImageDecodeException(message: String) : IOException(message)
