/*
 * Plain data classes, compared by id and name together.
 */
package domain

data class Category(val id: Long, val name: String)

/** A channel group shown in the sections row. */
data class Section(val id: Long, val name: String)
