package pl.norririo.framework.core_treespot_framework.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import pl.norririo.library.state.ResponseState

/**
 * Shows on a screen the state its data fragment forces: while LOADING a spinner lies over the
 * fragment's container (a FrameLayout), a FAILURE's message comes up as a toast.
 */
open class ViewStateStrategy {

    private var spinner: ProgressBar? = null

    open fun showState(container: ViewGroup, state: ResponseState) {
        val spinner = spinner ?: ProgressBar(container.context).also {
            spinner = it
            // Above the fragment's views, which may be added later.
            it.translationZ = 100f
            container.addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
        spinner.visibility = if (state == ResponseState.LOADING) View.VISIBLE else View.GONE
        if (state is ResponseState.FAILURE) state.message?.let { Toast.makeText(container.context, it, Toast.LENGTH_LONG).show() }
    }
}
