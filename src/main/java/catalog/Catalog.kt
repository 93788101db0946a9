/*
 * Holds catalog items, films and episodes in mutable in-memory maps that other code reads and
 * fills directly, with no loading here.
 */
package catalog

import fr.nextv.domain.entities.Episode
import fr.nextv.domain.entities.Movie

/** A film or a series. */
data class CatalogItem(val id: Long, val name: String)

/** Films, series and episodes, kept in memory; films by their catalog id, episodes by their id. */
class CatalogResolver {
    val items = mutableMapOf<Long, CatalogItem>()
    val movies = mutableMapOf<Long, Movie>()
    val episodes = mutableMapOf<Long, Episode>()
}
