/*
 * Declares media extractors, a factory that returns an array of them, a sample-rate source, and a
 * timestamp conversion.
 */
package extractor

/** Extracts media samples from a container format. */
interface Extractor

fun interface ExtractorsFactory {
    fun createExtractors(): Array<Extractor>
}

/** A source of [totalSamples] samples at [sampleRate] per second. */
class TimedSource(val sampleRate: Long, val totalSamples: Long)

fun interface TimestampConverter {
    fun convert(timeUs: Long): Long
}
