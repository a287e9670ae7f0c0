package pl.norririo.framework.repertoire_framework.binder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.repertoire_framework.entities.Show
import pl.norririo.framework.treespot_framework.R

/** Binds a Show's title and photo to views found by id in itemView; a layout without one skips it. */
open class BaseShowBinder(val itemView: View) {

    val titleTextView: TextView? = itemView.findViewById(R.id.show_title)

    val photoImageView: ImageView? = itemView.findViewById(R.id.image)

    open fun bind(show: Show) {
        titleTextView?.text = show.title
        // Without a photo the view keeps what it shows.
        if (show.photoId != 0) photoImageView?.let { BaseTreespotApplication.imageManager.loadItemPicture(show.photoId, it) }
    }
}
