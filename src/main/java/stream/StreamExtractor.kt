package stream

import extractor.Extractor

/** Extractor for stream formats; made by `CameraChannelDispatcher.createExtractors` mode 27. */
class StreamExtractor : Extractor
