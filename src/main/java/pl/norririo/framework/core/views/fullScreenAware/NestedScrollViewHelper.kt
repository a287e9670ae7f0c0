package pl.norririo.framework.core.views.fullScreenAware

import android.view.View
import androidx.core.widget.NestedScrollView
import com.sothree.slidinguppanel.ScrollableViewHelper

/** Lets a sliding panel tell whether [scrollView] is scrolled, so the panel drags only at its ends. */
class NestedScrollViewHelper(private val scrollView: NestedScrollView) : ScrollableViewHelper() {

    override fun getScrollableViewScrollPosition(scrollableView: View?, isSlidingUp: Boolean): Int =
        if (isSlidingUp) scrollView.scrollY
        else scrollView.getChildAt(0).bottom - (scrollView.scrollY + scrollView.height)
}
