/*
 * EPG list pieces: a presenter that renders a programme as its local start time in defaultZone
 * plus its title, and a key listener that moves the EPG's selected date. The time prints without
 * zero seconds, so a start at midnight plus 23 h 58 min reads 23:58 Late show.
 */
package widgets

import android.content.DialogInterface
import android.view.KeyEvent
import com.solsanor.iptv.scenes.live_tv.fragments.EpgFragment
import com.solsanor.iptv.utils.InputHelper
import com.solsanor.iptv.utils.defaultZone
import kotlinx.datetime.toLocalDateTime
import models.EpgItem
import presenters.TextPresenter

/** A programme's start time and title, marked when it can be replayed. */
class EpgItemPresenter(onClick: (EpgItem) -> Unit) : TextPresenter(
    { (it as EpgItem).let { item -> "${item.start.toLocalDateTime(defaultZone).time} ${item.title}" } },
    { (it as EpgItem).url.isNotEmpty() },
    { onClick(it as EpgItem) },
)

/** Left and right keys show the previous and next day of the EPG. */
class EpgKeyListener(private val fragment: EpgFragment) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Left gives -1 day and right gives +1; any other key returns false so the dialog handles
        // it.
        val days = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> -1L
            KeyEvent.KEYCODE_DPAD_RIGHT -> 1L
            else -> return false
        }
        // Both the key-down and the key-up of an arrow are consumed, but only the key-down changes
        // the date, so one press moves one day.
        if (InputHelper.isKeyDown(event)) {
            fragment.selectedDate.value = fragment.selectedDate.value.plusDays(days)
        }
        return true
    }
}
