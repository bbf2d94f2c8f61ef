/*
 * Clamps a long into a range, and defines an untyped item consumer.
 */
package util

object Numbers {
    /** [value] clamped to [[min], [max]]. */
    fun constrainValue(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))
}

fun interface ItemConsumer {
    fun accept(o: Any?)
}
