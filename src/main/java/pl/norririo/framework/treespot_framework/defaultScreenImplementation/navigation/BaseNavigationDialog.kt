/*
 * Shows a dialog offering three ways to navigate a trip and reports the user's choice through a
 * view model scoped to the host activity, so anything else sharing that activity's model can
 * observe it. Once the view exists, it pushes true to the model's visibility relay and wires the
 * click handlers. Each handler pushes one TripNavigationType to the navigation relay and then
 * dismisses the dialog, and onDestroy pushes false. A subclass may swap the layout; any option
 * whose IDs are missing from it is simply not clickable.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType
import pl.norririo.framework.treespot_framework.R

open class BaseNavigationDialog : DialogFragment() {
    /**
     * Scoped to the activity, so the same model instance is shared with the activity and outlives
     * the dialog; the first access throws if the fragment is not attached, because of activity!!.
     */
    open val navigationDialogModel by lazy {
        ViewModelProviders.of(
            activity!!
        ).get(BaseNavigationDialogViewModel::class.java)
    }

    open val layoutId: Int
        get() = R.layout.abs_navigation_dialog

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigationDialogModel.dialogVisibilityRelay.pushToRelay(true)
        prepareClicks(view)
    }

    private fun prepareClicks(view: View) {
        // The icon and the text of each option share one listener, so tapping either one sends the
        // same navigation type.
        val onTripNavigation: (View) -> Unit = {
            navigationDialogModel.navigationRelay.pushToRelay(TripNavigationType.ON_TRIP_BY_ROUTER)
            dismiss()
        }
        val byGoogle: (View) -> Unit = {
            navigationDialogModel.navigationRelay.pushToRelay(TripNavigationType.TO_START_BY_GOOGLE)
            dismiss()
        }
        val byRouter: (View) -> Unit = {
            navigationDialogModel.navigationRelay.pushToRelay(TripNavigationType.TO_START_BY_ROUTER)
            dismiss()
        }
        view.findViewById<ImageView>(R.id.on_trip_navigation_icon)
            ?.setOnClickListener(onTripNavigation)
        view.findViewById<TextView>(R.id.on_trip_navigation_text)
            ?.setOnClickListener(onTripNavigation)
        view.findViewById<ImageView>(R.id.by_google_navigation_icon)
            ?.setOnClickListener(byGoogle)
        view.findViewById<TextView>(R.id.by_google_navigation_text)
            ?.setOnClickListener(byGoogle)
        view.findViewById<ImageView>(R.id.by_router_navigation_icon)
            ?.setOnClickListener(byRouter)
        view.findViewById<TextView>(R.id.by_router_navigation_text)
            ?.setOnClickListener(byRouter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the true pushed in onViewCreated, but it is sent when the fragment is
        // destroyed, not when dismiss is called.
        navigationDialogModel.dialogVisibilityRelay.pushToRelay(false)
    }
}
