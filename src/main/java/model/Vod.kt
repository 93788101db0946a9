/*
 * Names the two kinds of VOD content that routes carry as an argument.
 */
package model

object Vod {
    enum class Type { Movies, Series }
}
