/* Replacement for the carousel list picker library's PickerDialogFragment (no registry serves it),
 * written from its callers: a dialog showing the layout getLayoutId with carouselAdapter on the
 * RecyclerView recyclerViewId (a horizontal, snapping list unless the layout sets a layout manager);
 * a clicked row's item, itemGetter(position), goes into subject and the dialog closes. */
package github.com.coneey.carousellistpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.Subject

abstract class PickerDialogFragment<T> : DialogFragment() {

    abstract val subject: Subject<T>
    abstract val itemGetter: (index: Int) -> T
    abstract val carouselAdapter: CarouselAdapter
    abstract val recyclerViewId: Int
    abstract val getLayoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId, container, false).also { view ->
            view.findViewById<RecyclerView>(recyclerViewId).apply {
                if (layoutManager == null) {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    LinearSnapHelper().attachToRecyclerView(this)
                }
                adapter = carouselAdapter
            }
            carouselAdapter.onItemClick = {
                subject.onNext(itemGetter(it))
                dismiss()
            }
        }
}
