/*
 * Each subclass inflates one layout and looks up its views by id while it is constructed. The
 * companion inflate functions have the (LayoutInflater, ViewGroup?, Boolean) shape of Inflate, so
 * references such as FragmentGroupDetailsBinding::inflate can be handed to the binding fragment
 * base classes. Base-class initialization runs first, so root is set before any findViewById in a
 * subclass.
 */
package com.solsanor.iptv.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView
import com.solsanor.iptv.R

/** The views of a layout, written by hand in place of generated view bindings. */
open class Binding(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attach: Boolean) {
    /**
     * Inflates with attachToRoot false so inflate returns the layout's own root, sized by parent's
     * layout params, then adds it to parent only when attach is true; with a null parent nothing
     * is attached.
     */
    val root: View = inflater.inflate(layout, parent, false).also { if (attach) parent?.addView(it) }
}

class FragmentHorizontalNavBinding(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) :
    Binding(inflater, R.layout.fragment_horizontal_nav, parent, attach) {
    /**
     * Each id must exist in the layout with this view type: a null lookup fails the non-null
     * property and a wrong type fails the cast, both while the binding is constructed.
     */
    val sections: HorizontalGridView = root.findViewById(R.id.sections)
    val categories: HorizontalGridView = root.findViewById(R.id.categories)
    val channels: VerticalGridView = root.findViewById(R.id.channels)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentHorizontalNavBinding(inflater, parent, attach)
    }
}

class FragmentEpgBinding(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) :
    Binding(inflater, R.layout.fragment_epg, parent, attach) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val epgGrid: VerticalGridView = root.findViewById(R.id.epgGrid)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentEpgBinding(inflater, parent, attach)
    }
}

class DialogInputBinding(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) :
    Binding(inflater, R.layout.dialog_input, parent, attach) {
    val input: EditText = root.findViewById(R.id.input)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = DialogInputBinding(inflater, parent, attach)
    }
}

class FragmentVodPlayerBinding(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) :
    Binding(inflater, R.layout.fragment_vod_player, parent, attach) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val subtitleText: TextView = root.findViewById(R.id.subtitleText)
    val stateText: TextView = root.findViewById(R.id.stateText)
    /**
     * VodPlayerFragment sets its ListAdapter of playlist titles on this grid.
     */
    val playlist: VerticalGridView = root.findViewById(R.id.playlist)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentVodPlayerBinding(inflater, parent, attach)
    }
}

class FragmentGroupDetailsBinding(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) :
    Binding(inflater, R.layout.fragment_group_details, parent, attach) {
    val name: TextView = root.findViewById(R.id.name)
    val rename: Button = root.findViewById(R.id.rename)
    /**
     * GroupDetailsFragment fills channels with the group's channels and this grid with all the
     * others.
     */
    val channels: VerticalGridView = root.findViewById(R.id.channels)
    val otherChannels: VerticalGridView = root.findViewById(R.id.otherChannels)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) = FragmentGroupDetailsBinding(inflater, parent, attach)
    }
}
