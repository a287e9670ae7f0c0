/*
 * Builds a settings screen with three parts: an update button that follows the state of a
 * background service, three checkboxes that choose which update tasks run, and the date of the
 * last update, with links to the about and privacy pages. The view getters search the current view
 * on every access, so they return views only while a view exists. onViewCreated wires everything
 * once the view is in place; the update button's subscription to service state is observed on the
 * main thread and held in compositeDisposable. gatherTaskKeys turns the checked boxes into a task
 * list and writes the map-download parameters into the given Bundle. Subclasses supply the service
 * class and can override the IDs, the checkbox drawable and the task gathering.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dd.processbutton.iml.ActionProcessButton

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Date

import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ApplicationTags
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.library.view_utils_library.onClick

abstract class AbstractSettingsFragment : ArgumentProcessorFragment() {
    abstract val backgroundTaskServiceClass: Class<*>

    /**
     * The pattern is day.month.four-digit year in the default locale; it formats the last update
     * date shown in onViewCreated.
     */
    val dateFormatter = SimpleDateFormat("dd.MM.yyyy")
    open val updateButtonId = R.id.update_button
    open val aboutAppViewId = R.id.about_app
    open val policyPrivacyId = R.id.policy_privacy
    /**
     * Each lookup runs in the current view on every access, so null before the view exists and
     * after it is destroyed.
     */
    val updateButton: ActionProcessButton? get() =
        view?.findViewById<View>(updateButtonId) as? ActionProcessButton
    /**
     * Applied to all three checkboxes in prepareButtons.
     */
    open val buttonsDrawable = R.drawable.checkbox_selector_full_active
    val databaseCheckbox: CheckBox? get() =
        view?.findViewById<View>(R.id.database_checkbox) as? CheckBox
    val photoCheckbox: CheckBox? get() =
        view?.findViewById<View>(R.id.photo_checkbox) as? CheckBox
    val mapCheckbox: CheckBox? get() =
        view?.findViewById<View>(R.id.maps_checkbox) as? CheckBox
    val aboutAppView: View? get() =
        view?.findViewById<View>(aboutAppViewId)
    val policyPrivacyView: View? get() =
        view?.findViewById<View>(policyPrivacyId)
    /**
     * Must contain last_update as a TextView, because onViewCreated sets its text with no null
     * check.
     */
    override val layoutId: Int = R.layout.base_settings_fragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareUpdateButton(updateButton)
        prepareAboutAppView(aboutAppView)
        preparePolicyPrivacyView(policyPrivacyView)
        prepareButtons()
        // toMilis turns lastUpdateTime into the milliseconds that Date takes, and the result is
        // then formatted with dateFormatter.
        requireView().findViewById<TextView>(R.id.last_update).text =
                Date(BaseTreespotApplication.manager.lastUpdateTime
                    .toMilis()).toDefaultString(dateFormatter)
    }

    private fun prepareButtons() {
        databaseCheckbox?.buttonDrawable = ContextCompat.getDrawable(
            requireContext(),
            buttonsDrawable
        )
        photoCheckbox?.buttonDrawable = ContextCompat.getDrawable(
            requireContext(),
            buttonsDrawable
        )
        mapCheckbox?.buttonDrawable = ContextCompat.getDrawable(
            requireContext(),
            buttonsDrawable
        )
    }

    private fun preparePolicyPrivacyView(view: View?) {
        view?.onClick {
            // context!! throws if the fragment is detached when the click runs.
            BaseTreespotApplication.projectNavigator(
                context!!,
                ApplicationTags.policyPrivacyTag
            )
        }
    }

    private fun prepareAboutAppView(view: View?) {
        view?.onClick {
            BaseTreespotApplication.projectNavigator(context!!, ApplicationTags.aboutAppTag)
        }
    }

    private fun prepareUpdateButton(button: ActionProcessButton?) {
        button?.let {
            // Switches to the main thread before the consumer, which receives both the button and
            // this fragment.
            val disposable = TaskEmitter.BackgroundTaskEmitter.observeServiceState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    UpdateButtonConsumer(
                        it,
                        this
                    )
                )
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Returns tasks in a fixed order: database update, then GPX download, then pictures, then map.
     * For example, with database and maps checked and a GPX router, the list is UPDATE_DATABASE,
     * DOWNLOAD_GPX, DOWNLOAD_MAP, and out receives the bounds and the min and max zoom. A null or
     * unchecked box adds nothing.
     */
    protected open fun gatherTaskKeys(
        out: Bundle,
        databaseCheckbox: CheckBox?,
        photoCheckbox: CheckBox?,
        mapCheckbox: CheckBox?
    ): MutableList<ServiceTask> {
        return mutableListOf<ServiceTask>().apply {
            databaseCheckbox?.let {
                if (it.isChecked) {
                    add(TreespotTaskConstants.UPDATE_DATABASE_TASK)
                    // The GPX download depends on the database option and is added only for the
                    // GPX router type.
                    if (BaseTreespotApplication.settings.databaseSettings.routerSettings.routerType == RouterType.GPX) {
                        add(TreespotTaskConstants.DOWNLOAD_GPX_TASK)
                    }
                }
            }
            photoCheckbox?.let {
                if (it.isChecked) {
                    add(TreespotTaskConstants.DOWNLOAD_PICTURES_TASK)
                }
            }
            mapCheckbox?.let {
                if (it.isChecked) {
                    // Inside out.apply, add still refers to the list from the outer apply, because
                    // Bundle has no add that takes a ServiceTask. So the map task goes into the
                    // list, while the put calls write to out.
                    out.apply {
                        add(TreespotTaskConstants.DOWNLOAD_MAP_TASK)
                        putParcelable(
                            "offlineMapsBounds",
                            BaseTreespotApplication.settings.offlineMapsBounds
                        )
                        putInt(
                            "minOfflineMapsZoom",
                            BaseTreespotApplication.settings.minOfflineMapsZoom
                        )
                        putInt(
                            "maxOfflineMapsZoom",
                            BaseTreespotApplication.settings.maxOfflineMapsZoom
                        )
                    }
                }
            }
        }
    }
}
