/*
 * Row entries for the sections bar; a when over this sealed type is exhaustive, and Tail and End
 * are singletons.
 */
package com.solsanor.iptv.scenes.live_tv.navigation.horizontal

import domain.Section

/** The items of the sections row: the sections, then a tail and an end. */
sealed interface SectionItem {
    data class Entry(val section: Section) : SectionItem

    data object Tail : SectionItem

    data object End : SectionItem
}
