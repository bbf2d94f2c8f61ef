// Stand-in for the MIDI decoder extension, which is not served here; found by reflection.
package androidx.media3.decoder.midi

import extractor.Extractor

/**
 * Empty body, unlike Media3's extractor, which parses MIDI files.
 */
class MidiExtractor : Extractor
