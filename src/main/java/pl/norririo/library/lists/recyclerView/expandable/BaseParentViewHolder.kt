package pl.norririo.library.lists.recyclerView.expandable

import android.view.View
import com.bignerdranch.expandablerecyclerview.ParentViewHolder
import com.bignerdranch.expandablerecyclerview.model.Parent

/** Parent row; a tap on the row expands or collapses its children. The holder's own parent is `parent`. */
abstract class BaseParentViewHolder<P : Parent<C>, C>(itemView: View) : ParentViewHolder<P, C>(itemView) {

    init {
        setMainItemClickToExpand()
    }

    abstract fun bind(position: Int, parent: P)

    /** Binds a parent that has no children; by default the same as bind. */
    open fun bindEmpty(position: Int, parent: P) = bind(position, parent)
}
