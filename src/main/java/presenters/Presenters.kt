/*
 * Leanback presenters that render any item as a focusable TextView. Callers pass lambdas for the
 * text, the activated mark and the click, and the subclasses supply these for channel items and
 * section items.
 */
package presenters

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.solsanor.iptv.R
import com.solsanor.iptv.scenes.live_tv.navigation.horizontal.SectionItem
import domain.Section
import kotlinx.coroutines.flow.MutableStateFlow
import livetv.ChannelItem

/** Shows each item as a line of text, activated when [marked]. */
open class TextPresenter(
    private val text: (Any) -> CharSequence?,
    private val marked: (Any) -> Boolean = { false },
    private val onClick: ((Any) -> Unit)? = null,
) : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(TextView(parent.context).apply {
        isFocusable = true
        // Padding values are pixels, not dp.
        setPadding(24, 12, 24, 12)
        setBackgroundResource(R.drawable.item_background)
    })

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val view = viewHolder.view as TextView
        view.text = text(item)
        // marked is read only while binding, so a change in its source shows once the item is
        // bound again.
        view.isActivated = marked(item)
        onClick?.let { click -> view.setOnClickListener { click(item) } }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}

/**
 * Casts each item to ChannelItem, so items of any other type throw.
 */
open class ChannelPresenter(onClick: ((Any) -> Unit)? = null) : TextPresenter({ (it as ChannelItem).channel.name }, onClick = onClick)

/**
 * Tail and End, which are not entries, show no text and are never marked; an entry is marked when
 * its section equals the state's current value.
 */
class SectionPresenter(state: MutableStateFlow<Section?>) :
    TextPresenter({ (it as? SectionItem.Entry)?.section?.name }, { (it as? SectionItem.Entry)?.section == state.value })
