/*
 * Defines a single-method mapping from any value to any value.
 */
package function

fun interface Mapper {
    fun map(o: Any?): Any?
}
