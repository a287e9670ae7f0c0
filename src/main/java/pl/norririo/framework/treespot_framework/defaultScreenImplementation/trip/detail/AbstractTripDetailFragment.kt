/*
 * Hosts a trip detail screen built from two child fragments: a map in fragment_container and the
 * trip content in sliding_fragment_container. On a fresh start it gives both children its own
 * arguments and commits them. After recreation it looks them up again, which replaces the abstract
 * vars. handleTasks selects the trip on the map, deferring the selection until the map fragment's
 * view-created step has run. The sliding panel wraps the content fragment's scroll view, and its
 * slide, state and full-screen changes are pushed into viewModel subjects and relays.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.os.Bundle
import android.view.View

import com.sothree.slidinguppanel.SlidingUpPanelLayout

import pl.norririo.framework.core.base.OnBackPressedListener
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.killingDetecion.KillDetector
import pl.norririo.framework.core.viewState.FullScreenState
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.core.views.fullScreenAware.NestedScrollViewHelper
import pl.norririo.framework.core_treespot_framework.extensions.itemId
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.taskFactories.RouterMapTaskFactory

abstract class AbstractTripDetailFragment<P : AbstractSimpleItem, T : AbstractSimpleItem> : AbstractPostFragment(), OnBackPressedListener {

    abstract val viewModel: AbstractTripDetailViewModel<P>
    abstract val coreInflater: CoreInflater
    abstract var tripDetailMapFragment: AbstractTripDetailMapFragment<P, T>
    abstract var tripDetailContentFragment: AbstractTripDetailContentFragment


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With saved state the child fragments are restored by childFragmentManager, so they are
        // reused instead of being added a second time.
        savedInstanceState?.let {
            obtainFragments()
        } ?: kotlin.run {
            initFragments()
        }
        // Without arguments no map tasks are set up.
        arguments?.let { bundle ->
            handleTasks(bundle, savedInstanceState)
        }

    }

    open fun handleTasks(arguments: Bundle, savedInstanceState: Bundle?) {
        tripDetailMapFragment
            .onViewCreatedTransmitter
            .let {
                // Acts only when the transmitter's fragment is a trip map fragment.
                if (it.fragment is AbstractTripDetailMapFragment<*, *>) {
                    val function = { mapFragment: AbstractTripDetailMapFragment<P, T> ->
                        if (mapFragment.taskExists(RouterMapTaskFactory.SELECT_TRIP_BY_ID)) {
                            // The trip is selected on first creation or after the process was
                            // killed; a plain recreation only resumes observing.
                            if (savedInstanceState == null || KillDetector.wasKilled()) {
                                mapFragment.tripSelector.selectTrip(arguments.itemId)
                            }
                            mapFragment.tripSelector.startObserving()
                            mapFragment.mapUpdateStrategy = listOf(MapUpdateStrategy.SEGMENTS)
                        }
                    }

                    // If the map fragment has not yet run its view-created step, the function is
                    // queued in fragmentRunnables; otherwise it runs immediately.
                    if (!it.methodExecuted) {
                        it.fragmentRunnables.add(function)
                    } else {
                        function(it.fragment as AbstractTripDetailMapFragment<P, T>)
                    }
                }
            }
    }


    override fun onStart() {
        super.onStart()
        initSlidingPanel()
    }

    private fun initFragments() {
        // Both children get the same bundle, so each can read the item id from it.
        tripDetailContentFragment.arguments = arguments
        tripDetailMapFragment.arguments = arguments
        childFragmentManager
            .beginTransaction()
            .replace(pl.norririo.framework.treespot_framework.R.id.fragment_container, tripDetailMapFragment)
            .replace(pl.norririo.framework.treespot_framework.R.id.sliding_fragment_container, tripDetailContentFragment)
            .commit()
    }

    private fun obtainFragments() {
        tripDetailMapFragment = childFragmentManager.findFragmentById(pl.norririo.framework.treespot_framework.R.id.fragment_container)
                as AbstractTripDetailMapFragment<P, T>
        tripDetailContentFragment = childFragmentManager.findFragmentById(pl.norririo.framework.treespot_framework.R.id.sliding_fragment_container)
                as AbstractTripDetailContentFragment
    }

    /**
     * Reads tripDetailContentFragment.scrollView, so that child must already have its view when
     * this runs from onStart.
     */
    open fun initSlidingPanel() {
        coreInflater.slidingPanelView?.apply {

            setScrollableViewHelper(NestedScrollViewHelper(tripDetailContentFragment.scrollView))
            setScrollableView(tripDetailContentFragment.scrollView)
            // The starting state comes from viewModel, which is updated on every full-screen
            // change below, so recreation reopens the panel as it was.
            panelState = viewModel.getSlidingPanelStartingState()

            setChangeFullScreenMethod { fullScreen, state ->
                viewModel.fullScreenRelay.pushToRelay(fullScreen)
                viewModel.setSlidingPanelStartingState(state)
            }


            // Seeds the offset with the anchor point before any slide event arrives.
            viewModel.panelOffsetSubject.onNext(anchorPoint)

            addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {

                override fun onPanelSlide(panel: View?, slideOffset: Float) {
                    viewModel.panelOffsetSubject.onNext(slideOffset)
                }

                override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState) {
                    viewModel.slidingPanelRelay.pushToRelay(newState)
                }

            })


            // Full screen hides the panel; every other state anchors it.
            setOnFullScreenChangeBehavior { fullScreen: FullScreenState ->
                panelState = if (fullScreen == FullScreenState.FULL_SCREEN) SlidingUpPanelLayout.PanelState.HIDDEN
                else SlidingUpPanelLayout.PanelState.ANCHORED
            }

            setFullScreenEmitter(viewModel.fullScreenRelay.observable)

        }
    }


    override fun onBackPressed(): Boolean {
        // An expanded panel consumes the back press by dropping to anchored; otherwise the map
        // fragment decides.
        return tryToClosePanel(coreInflater.slidingPanelView).let {
            if (!it) tripDetailMapFragment.onBackPressed() else it
        }
    }

    /**
     * Returns true only when the panel exists and was EXPANDED. A null panel or any other state
     * yields false and leaves the panel unchanged.
     */
    private fun tryToClosePanel(slidingView: FullScreenAwareSlidingPanel?): Boolean {
        return slidingView?.let { slidingView ->
            SlidingUpPanelLayout.PanelState.EXPANDED.takeIf {
                slidingView.panelState == it
            }?.run {
                slidingView.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
                true
            } ?: false
        } ?: false
    }
}
