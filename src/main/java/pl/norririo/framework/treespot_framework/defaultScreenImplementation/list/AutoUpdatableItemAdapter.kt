/*
 * Computes a DiffUtil diff between two item lists inside doAsync and hands the result to
 * onCalculateFinished from within uiThread. Items count as the same when their ids are equal, and
 * as unchanged when compareContent says so, which by default is plain equality. The change payload
 * is the new item's distanceFromUser, and the call returns the Future produced by doAsync.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.list

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Future
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.android_utils_library.doAsync
import pl.norririo.library.android_utils_library.uiThread

interface AutoUpdatableItemAdapter {


    /**
     * A member extension, so it can only be called where an AutoUpdatableItemAdapter is in scope
     * as a receiver, such as inside a class implementing it.
     */
    fun <T : AbstractSimpleItem> RecyclerView.Adapter<*>.autoNotify(
        oldList : List<T>,
        newList : List<T>,
        compareContent : (T,T) -> Boolean = { oldItem, newItem -> oldItem == newItem },
        onCalculateFinished : (DiffUtil.DiffResult) -> Unit
    ) : Future<Unit> {

        return doAsync {
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldList.size

                override fun getNewListSize(): Int = newList.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return oldList[oldItemPosition].id == newList[newItemPosition].id
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return compareContent(oldList[oldItemPosition],newList[newItemPosition])
                }

                // For an item whose id matches but whose content differs, DiffUtil passes this
                // value as the payload of the change.
                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    return newList[newItemPosition].distanceFromUser
                }
            })

            uiThread {
               onCalculateFinished(result)
            }
        }
    }
}
