package pl.norririo.framework.core_treespot_framework.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.OnBackPressedListener
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.base.postableFragment.ActivityStateReceiver
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy
import pl.norririo.library.state.ResponseState

/**
 * A screen showing [dataFragment] (given the intent's extras as arguments) in its layout's
 * `fragment_container`, titled by [titleProvider]. The states the fragment forces show through
 * [viewStateStrategy]; the toolbar's navigation button opens the drawer, which swipes open only
 * when [doDispatchResidingMenuEvent], and its filter button the screen's sliding panel. Back goes to
 * the fragment first when it is an [OnBackPressedListener] (closing its panels, stopping a
 * navigation), and leaves when it declines.
 */
abstract class AbstractBaseTreespotActivity : AbstractBaseActivity(), ActivityStateReceiver {

    override val layoutId: Int = R.layout.base_fragment_container

    /** After a recreation, the instance the fragment manager restored. */
    abstract var dataFragment: AbstractPostFragment

    abstract val titleProvider: RxRelay<String>

    /** Null shows no states. */
    open val viewStateStrategy: ViewStateStrategy? = ViewStateStrategy()

    open val doDispatchResidingMenuEvent = true

    /** Disposed when the screen is destroyed. */
    val onDestroyCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            dataFragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, dataFragment).commit()
        } else {
            dataFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as AbstractPostFragment
        }
        val drawer = rootView as? DrawerLayout
        if (!doDispatchResidingMenuEvent) drawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        val toolbar = inflater.toolbarView?.findToolbar()
        toolbar?.setNavigationOnClickListener { drawer?.openDrawer(GravityCompat.START) }
        // The toolbar's filter button opens and closes the screen's sliding panel; a screen without one hides it.
        inflater.toolbarView?.findViewById<View>(R.id.toolbar_sliding_panel_button)?.let { button ->
            val panel = inflater.slidingPanelView
            if (panel == null) button.visibility = View.GONE
            else button.setOnClickListener { if (panel.isVisible) panel.collapse() else panel.expand() }
        }
        titleProvider.observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                title = it
                toolbar?.title = it
            }
            .addTo(onDestroyCompositeDisposable)
    }

    override fun onActivityStateForced(state: ResponseState) {
        viewStateStrategy?.showState(findViewById(R.id.fragment_container), state)
    }

    override fun onBackPressed() {
        if ((dataFragment as? OnBackPressedListener)?.onBackPressed() != true) super.onBackPressed()
    }

    override fun onDestroy() {
        onDestroyCompositeDisposable.dispose()
        super.onDestroy()
    }

    private fun View.findToolbar(): Toolbar? = this as? Toolbar
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findToolbar() } }
}
