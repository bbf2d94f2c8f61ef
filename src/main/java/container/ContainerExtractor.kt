package container

import extractor.Extractor

/** Extractor for container formats; made by `CameraChannelDispatcher.createExtractors` mode 15. */
class ContainerExtractor : Extractor
