package app.ui.layout

import android.content.Context
import androidx.cardview.widget.CardView

/** A card of a [CarouselLayout]. */
class CarouselItemView(context: Context) : CardView(context)

/** The position of a carousel's current card. */
class CarouselState(var position: Int)
