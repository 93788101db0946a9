/*
 * A channel paired with the category it is listed under, plus the live TV screen's states.
 */
package livetv

import domain.Category
import fr.nextv.domain.entities.Channel

data class ChannelItem(val channel: Channel, val category: Category)

enum class ScreenState { None, Details, ChannelsGrid }
