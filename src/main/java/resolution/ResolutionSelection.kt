/*
 * Holds resolution choices: an aspect-ratio rule with a shared default, an optional resolution
 * rule, and an optional size filter.
 */
package resolution

import camerax.PreferredSizeFilter

class AspectRatioRule {
    companion object {
        /** The rule used when none is given. */
        val defaultRule = AspectRatioRule()
    }
}

class ResolutionRule

class ResolutionSelection(
    val aspectRatioRule: AspectRatioRule,
    val resolutionRule: ResolutionRule?,
    val sizeFilter: PreferredSizeFilter?,
)
