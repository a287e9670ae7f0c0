package pl.norririo.library.lists.recyclerView.normal

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.library.lists.recyclerView.ScreenModelTag

/**
 * Adapter whose rows, view types and holders come from a ViewHolderManager. Rows are read through
 * objects, so a subclass may keep the list elsewhere.
 */
open class MultiViewRecyclerAdapter<T>(private val viewHolderManager: ViewHolderManager<T>) :
    RecyclerView.Adapter<BaseViewHolder<T>>() {

    /** Setting a list redraws the whole list. */
    open var objects: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** Called with the clicked row view, its position and its entity. */
    @set:JvmName("assignOnViewClicked")
    var onViewClicked: ((View, Int, T) -> Unit)? = null

    private var onListPopulateFinish: () -> Unit = {}

    fun setOnViewClicked(listener: (View, Int, T) -> Unit) {
        onViewClicked = listener
    }

    /** Called after each list from populateList has been applied. */
    fun setOnListPopulateFinish(callback: () -> Unit) {
        onListPopulateFinish = callback
    }

    /**
     * Applies each list of the stream on the main thread, scrolls recyclerView to the top when the
     * list is tagged SCROLL_TO_TOP, then calls the populate-finish callback. Errors are printed.
     */
    fun populateList(stream: Flowable<out Pair<List<T>, ScreenModelTag>>, recyclerView: RecyclerView): Disposable =
        stream.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { it.printStackTrace() }, onNext = { (list, tag) ->
                show(list) {
                    if (tag == ScreenModelTag.SCROLL_TO_TOP) recyclerView.scrollToPosition(0)
                    onListPopulateFinish()
                }
            })

    /** Sets [list] as objects, then runs [then]; an adapter that applies lists later runs it once [list] is applied. */
    protected open fun show(list: List<T>, then: () -> Unit) {
        objects = list
        then()
    }

    override fun getItemCount() = objects.size

    override fun getItemViewType(position: Int) = viewHolderManager.getType(objects[position], position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        viewHolderManager.createViewHolder(viewType, parent).apply {
            itemView.setOnClickListener { view ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) onViewClicked?.invoke(view, position, objects[position])
            }
        }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) = holder.bind(position, objects[position])
}
