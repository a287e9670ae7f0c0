/*
 * Builds an ItemTouchHelper callback for the article list that takes horizontal swipes but no
 * drags.
 */
package pl.norririo.framework.mall_framework.defaultScreenImplementation.article.list

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.mall_framework.entity.Article
import pl.norririo.library.lists.recyclerView.normal.AutoNotifyRecyclerAdapter

/** A swipe left or right hides the article from [fragment]'s list, until the list is loaded again. */
fun createSwipeHandler(fragment: AbstractArticleListFragment) =
    object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        // Drag to reorder is off because moves are never accepted.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                            target: RecyclerView.ViewHolder) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            @Suppress("UNCHECKED_CAST")
            val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.list).adapter
                as AutoNotifyRecyclerAdapter<Article>
            // Assigns a new list without the swiped position; swiping position 2 of five keeps
            // positions 0, 1, 3 and 4. The adapter is looked up in the R.id.list RecyclerView on
            // every swipe.
            adapter.objects = adapter.objects.filterIndexed { position, _ -> position != viewHolder.adapterPosition }
        }
    }
