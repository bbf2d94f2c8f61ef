/*
 * Wraps Guava list helpers for untyped elements: immutable copies, single-element lists, builders,
 * and a lazily mapped view.
 */
package collect

import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import function.Mapper

typealias ImmutableArrayList = ImmutableList<Any>

object ImmutableLists {
    /** An immutable copy of [list]; its elements must not be null. */
    @Suppress("UNCHECKED_CAST")
    fun copyOf(list: Collection<Any?>): ImmutableArrayList = ImmutableList.copyOf(list as Collection<Any>)

    fun of(element: Any): ImmutableArrayList = ImmutableList.of(element)

    fun builder(): ImmutableList.Builder<Any> = ImmutableList.builder()
}

/**
 * Lists.transform returns a live view, so mapper runs again on every read and changes to list show
 * through it.
 */
object ListTransforms {
    /** A view of [list] with each element mapped through [mapper]. */
    fun transform(list: List<Any?>, mapper: Mapper): List<Any?> = Lists.transform(list) { mapper.map(it) }
}
