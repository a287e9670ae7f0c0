package pl.norririo.library.lists.recyclerView.normal

import android.view.ViewGroup

/** Gives a view type for each row and creates the holder for a view type. */
abstract class ViewHolderManager<T> {

    abstract fun getType(item: T, position: Int): Int

    abstract fun createViewHolder(viewType: Int, parent: ViewGroup): BaseViewHolder<T>
}
