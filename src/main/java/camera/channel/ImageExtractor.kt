package camera.channel

import extractor.Extractor

/** Extractor for still-image containers; made by [CameraChannelDispatcher.createExtractors] mode 0. */
class ImageExtractor : Extractor
