package library.admistad.pl.map_library.Cloud

import android.view.View
import android.view.ViewGroup

/**
 * A cloud: a popup that ControlledMapView shows at a point of the map, offering items to pick.
 * [container] is the map's cloud container, which the view is shown in.
 */
abstract class AbsCloudView<T>(protected val container: ViewGroup) {

    interface OnItemSelectedListener<T> {
        fun onItemSelected(cloud: Cloud<out T>, item: T)
    }

    /** What the cloud offers. */
    class Cloud<T>(val items: List<T>)

    abstract val view: View

    protected var cloud = Cloud<T>(emptyList())
    private var onItemSelectedListener: OnItemSelectedListener<T>? = null

    fun setOnItemSelectedListener(listener: OnItemSelectedListener<T>) {
        onItemSelectedListener = listener
    }

    open fun setItems(items: List<T>) {
        cloud = Cloud(items)
    }

    protected fun selectItem(item: T) {
        onItemSelectedListener?.onItemSelected(cloud, item)
    }
}
