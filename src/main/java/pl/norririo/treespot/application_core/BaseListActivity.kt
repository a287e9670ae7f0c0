/*
 * Base for list screens that combine a sliding filter panel, a name search field and a data
 * fragment. On creation it watches the filter view model. Once the processing state has reported
 * loading, a later non-loading emission from the processing state emitter hides the panel. The
 * filter fragment is inserted only on a fresh start. Search text is pushed to the subclass view
 * model's name relay, and filter options go to dataFragment when it implements Filterable. Back
 * presses close the panel, then the search view, before leaving. Activity results go to the
 * application's QR listener.
 */
package pl.norririo.treespot.application_core

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.zxing.integration.android.IntentIntegrator
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.killingDetecion.KillDetector
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseTreespotActivity
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.sortAndFilter.Filterable
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.library.animated_search_view_library.AnimatedSearchView
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

abstract class BaseListActivity : AbstractBaseTreespotActivity(), Filterable {

    /**
     * Becomes true on the first loading state, so an idle emission before any filtering leaves the
     * panel open. It is protected, so subclasses can reset it.
     */
    protected var wasFilterClicked = false

    abstract val viewModel: BaseFilterViewModel

    /**
     * Scoped to this activity through ViewModelProviders, so it survives configuration changes and
     * is shared with fragments that ask the activity's provider for the same class.
     */
    open val filterViewModel: BaseFilterViewModel by lazy {
        ViewModelProviders.of(this).get(BaseFilterViewModel::class.java)
    }

    open val enableNameFiltering = true

    open val enableFilterPanel = true

    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this)
                .withSlidingPanel(R.layout.sliding_panel, R.layout.sliding_panel_content)
                .withToolbar(R.layout.toolbar)
    }

    abstract val filterFragment: Fragment

    override val layoutId: Int = R.layout.activity_list

    override val titleProvider: RxRelay<String> by lazy { viewModel.titleProvider }

    open fun handleTasks(arguments: Bundle) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Ui filtering
        filterViewModel.processingState
            .subscribeOrThrow { isLoading ->
                if (isLoading)
                    wasFilterClicked = true
            }
            .addTo(onDestroyCompositeDisposable)

        // With the panel disabled, no filter fragment is added and the toolbar's panel button is
        // removed.
        if (enableFilterPanel) {
            //View init
            if (savedInstanceState == null) {
                // Only on a fresh start, because after recreation the fragment manager restores
                // the fragment and replacing it again would add a second instance. The intent
                // extras become its arguments.
                filterFragment.arguments = intent.extras
                supportFragmentManager.beginTransaction()
                    .replace(R.id.filter_fragment_container, filterFragment)
                    .commit()
            }

            filterViewModel.processingStateEmitter
                .subscribeBy(onError = { throw it }) { isLoading ->
                    if (!isLoading && wasFilterClicked)
                        inflater.slidingPanelView?.hide()
                }.addTo(onDestroyCompositeDisposable)
        } else {
            inflater.toolbarView?.findViewById<View>(R.id.toolbar_sliding_panel_button)?.visibility = View.GONE
        }

        if (enableNameFiltering)
            prepareNameFiltering()

        // Tasks from extras run on a fresh start or when KillDetector reports a kill, but not on a
        // plain recreation such as rotation.
        intent.extras?.let { arguments ->
            if (savedInstanceState == null || KillDetector.wasKilled()) handleTasks(arguments)
        }
    }


    /**
     * Each text change is pushed as a string to the name filter relay, including the initial value
     * RxTextView emits on subscribe.
     */
    private fun prepareNameFiltering() {
        //Ui filtering
        RxTextView.textChanges(findViewById<AnimatedSearchView>(R.id.list_search_view).editText)
                .subscribeBy(onError = { throw it },
                        onNext = { viewModel.nameFilterRelay.pushToRelay("$it") })
                .addTo(onDestroyCompositeDisposable)
    }

    /**
     * Closes one layer per press: a visible sliding panel first, then an expanded search view, and
     * only then the default back behaviour.
     */
    override fun onBackPressed() {
        if (inflater.slidingPanelView?.isVisible == true)
            inflater.slidingPanelView?.collapse()
        else if (findViewById<AnimatedSearchView>(R.id.list_search_view).isExpanded)
            findViewById<AnimatedSearchView>(R.id.list_search_view).collapse()
        else
            super.onBackPressed()
    }

    /**
     * A dataFragment that is not Filterable gets no options. The exception is only printed, not
     * thrown, so the screen keeps running.
     */
    override fun applyFilterOptions(filterOptions: Collection<FilterOption>) {
        dataFragment.let {
            if (it is Filterable)
                it.applyFilterOptions(filterOptions)
            else
                IllegalStateException("Your fragment have to implement filterable if you want to use " +
                        "FilterOptions and BaseFilterFragment")
                        .printStackTrace()
        }
    }

    /**
     * Every activity result is parsed by IntentIntegrator and passed to the QR listener before
     * super forwards it to fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        (application as BaseTreespotApplication).qrListener.obtainQrCode(this, result)

        super.onActivityResult(requestCode, resultCode, data)
    }
}
