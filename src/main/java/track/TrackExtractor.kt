package track

import extractor.Extractor

/** Extractor for single-track formats; the default of `CameraChannelDispatcher.createExtractors`. */
class TrackExtractor : Extractor
