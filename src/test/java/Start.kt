/*
 * Runs the app as a Robolectric test so its screens can be inspected from the console. setup()
 * drives the activity through create, start and resume, and settle is called before reading. Then
 * the activity window and each shown dialog's window are walked from their decor views.
 */
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.solsanor.iptv.LegacyActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start (README): launches LegacyActivity with Robolectric as its host, with the deep link
 * -Duri=... when given, and prints the route and the texts that the screen and its dialogs show.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val intent = System.getProperty("uri")?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        val activity = Robolectric.buildActivity(LegacyActivity::class.java, intent).setup().get()
        settle()
        println("Screen: " + activity.destination)
        (listOf(activity.window) + ShadowDialog.getShownDialogs().map { it.window!! }).forEach { show(it.decorView) }
    }

    private fun show(view: View) {
        // Walks depth-first, printing only shown TextViews, buttons included, each indented by two
        // spaces.
        if (view is TextView && view.isShown) println("  " + view.text)
        (view as? ViewGroup)?.children?.forEach(::show)
    }
}
