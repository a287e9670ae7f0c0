package pl.norririo.framework.core.extensions

import android.widget.TextSwitcher
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.Disposable

/** Gives a switcher without children a factory of plain TextViews, so it has its two children. */
fun TextSwitcher.assureFactorySetOrSetDefault() {
    if (childCount == 0) setFactory { TextView(context) }
}

/**
 * Shows this dialog at once, unless it is already shown: one instance shown again by repeated
 * taps is added to [manager] only once.
 */
fun DialogFragment.showIfNotShown(manager: FragmentManager, tag: String) {
    if (!isAdded) showNow(manager, tag)
}

/** Disposes this subscription when [owner] is destroyed. */
fun Disposable.releaseOnDestroy(owner: LifecycleOwner) {
    owner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
                dispose()
            }
        }
    })
}

/** Seconds to milliseconds. */
fun Long.toMilis(): Long = this * 1000
