/*
 * Wraps one ChannelItem as a row item of ChannelDetailsDialog.
 */
package adapters

import livetv.ChannelItem

data class ChannelDetailsData(val channel: ChannelItem)
