/*
 * Shows a list dialog of child categories, titled with their parent category, and reports a tapped
 * row to categoryClickHandler. putCategories stores both in the fragment arguments, and
 * onCreateDialog reads them back to build a MaterialDialog. Subclasses can change the dialog
 * through customizeDialog, loadIcon and iconLoaderOptions.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.OnCategoryClickHandler
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.extensions.getCategory
import pl.norririo.framework.treespot_framework.extensions.getCategoryList
import pl.norririo.framework.treespot_framework.extensions.putCategory
import pl.norririo.framework.treespot_framework.extensions.putCategoryList
import pl.norririo.library.view_utils_library.dip

open class CategoryDialog : DialogFragment() {
    var categoryClickHandler: OnCategoryClickHandler? = null

    /**
     * Glide options for the parent icon: the image is fitted inside the view and disk-cached.
     */
    open val iconLoaderOptions: RequestOptions = RequestOptions()
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

    /**
     * Loads nothing when the id is null or the fragment is detached from its activity.
     */
    open fun loadIcon(iconView: ImageView, id: Int?) {
        val activity = activity
        if (id != null && activity != null) {
            BaseTreespotApplication.imageManager.loadCategoryIcon(id, iconView, options = iconLoaderOptions)
        }
    }

    /**
     * Without arguments it falls back to the default dialog, and a null context throws
     * NullPointerException.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = arguments
        if (arguments != null) {
            val childs = arguments.getCategoryList()
            val parent = arguments.getCategory()

            val dialog = context?.let {
                MaterialDialog.Builder(it)
                        .items(childs.map { it.name })
                        .itemsIds(childs.map { it.id }.toIntArray())
                        .itemsCallback(object : MaterialDialog.ListCallback {

                            override fun onSelection(dialog: MaterialDialog?, view: View?, which: Int, text: CharSequence?) {
                                // Passes the clicked row view's id, the child id given through
                                // itemsIds, not the row position.
                                categoryClickHandler?.onCategoryClick(view!!.id)
                            }
                        })
                        .also {
                            // The title and icon are set only when a parent category was stored,
                            // so a missing parent gives an untitled dialog.
                            if (parent != null) {
                                it.title(parent.name)
                                it.iconRes(R.drawable.notify_panel_notification_icon_bg)
                                it.maxIconSize(60)
                            }
                        }
                        .let { builder -> customizeDialog(builder) }
                        .build()

            } ?: throw NullPointerException()

            val recyclerView = dialog.recyclerView
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            val activity = activity
            if (activity != null) {
                // dip converts dp to pixels, giving a 30 by 30 dp icon with an 8 dp end margin;
                // this happens only while attached to an activity.
                val width = dip(DIALOG_ICON_WIDTH_DP)
                val height = dip(DIALOG_ICON_HEIGHT_DP)
                val layoutParams = LinearLayout.LayoutParams(width, height)
                val marginX = dip(DIALOG_ICON_MARGIN_X)
                layoutParams.marginEnd = marginX
                dialog.iconView.layoutParams = layoutParams
            }

            val iconView = dialog.iconView
            loadIcon(iconView, parent?.id)

            return dialog
        }
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Replaces any earlier arguments and returns this, so it can be chained before the dialog is
     * shown.
     */
    fun putCategories(category: ItemCategory, childCategories: List<ItemCategory>): CategoryDialog {
        val bundle = Bundle()
        bundle.putCategoryList(childCategories)
        bundle.putCategory(category)
        arguments = bundle
        return this
    }

    /**
     * Returns the builder unchanged; subclasses override it to change the dialog.
     */
    open fun customizeDialog(builder: MaterialDialog.Builder): MaterialDialog.Builder {
        return builder
    }

    companion object {
        private const val DIALOG_ICON_WIDTH_DP = 30
        private const val DIALOG_ICON_HEIGHT_DP = 30
        private const val DIALOG_ICON_MARGIN_X = 8
    }
}
