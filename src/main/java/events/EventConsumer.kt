/*
 * Defines a single-method callback that takes any value, null included.
 */
package events

fun interface EventConsumer {
    fun accept(o: Any?)
}
