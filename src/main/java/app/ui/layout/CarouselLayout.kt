package app.ui.layout

import android.content.Context
import android.view.ViewGroup
import com.solsanor.iptv.R

/**
 * A zero-sized view group holding [CarouselItemView] children; it is hidden from the layout inspector.
 */
class CarouselLayout(context: Context) : ViewGroup(context) {

    val state = CarouselState(0)
    val slotCount = 5

    val slots = ArrayList<CarouselItemView>()
    val items = ArrayList<CarouselItemView>()

    var currentIndex = 1

    init {
        // Needed because this layout measures 0x0, so clipping would hide every child's drawing.
        clipChildren = false
        
        // The same card instance goes into both slots and items.
        val card = CarouselItemView(context)
        addView(card)
        slots.add(card)
        items.add(card)
        
        // Hidden from the layout inspector
        setTag(R.id.hide_in_inspector_tag, true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Forcing 0 size
        setMeasuredDimension(0, 0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }
}
