/*
 * Routes navigation-drawer and intro-screen actions to the screens they open. Each click handler
 * is a lambda that takes a Context, builds an Intent or Bundle and starts one activity. invoke
 * maps an incoming ActionTag to one of these lambdas, and initCustomViews binds similar actions to
 * views found in a given layout. The drawer entries for region, attractions and language first
 * call clearStackStartIntro, while the intro entries open their target directly. The configured
 * intro activity class goes to the parent constructor and is reused when a language change
 * restarts the app.
 */
package pl.norririo.treespot.dobra_widawa_natura

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.putVersion
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ApplicationTags
import pl.norririo.framework.core_treespot_framework.router.RouterTypePickHelper
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putCategoryId
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putSlug
import pl.norririo.framework.treespot_framework.extensions.startWithCategoryType
import pl.norririo.framework.treespot_framework.navigationDrawer.TreespotNavigator
import pl.norririo.framework.treespot_framework.navigationDrawer.TreespotTags
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.library.android_utils_library.putTitle
import pl.norririo.library.android_utils_library.putURL
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.screen.article.ArticleListActivity
import pl.norririo.treespot.application_basic.screen.general.AboutAppActivity
import pl.norririo.treespot.application_basic.screen.general.WebViewActivity
import pl.norririo.treespot.application_basic.screen.listCategory.legacy.CategoryLegacyListActivity
import pl.norririo.treespot.application_basic.screen.listCategory.legacy.CategoryLegacyTripListActivity
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.planner.PlannerActivity
import pl.norririo.treespot.application_core.ProjectSettings
import pl.norririo.treespot.application_settings.SettingsActivity

class CustomTreespotNavigator : TreespotNavigator(BaseTreespotApplication.settings.introActivityClass) {

    /**
     * This tag is created and matched only inside this class. invoke reaches
     * onAccessibilityStatementClick only when the caller passes a tag equal to this one, so any
     * entry meant to open the accessibility statement must carry it.
     */
    private val AccessibilityStatementTag: ActionTag = ActionTag("AccessibilityStatementTag")

    override val onTripClick: ((Context) -> Unit) = {
        it.startWithCategoryType(
            CategoryType.TRIP,
            CategoryLegacyTripListActivity::class.java
        )
    }

    override val onPlaceClick: ((Context) -> Unit) = {
        it.startWithCategoryType(
            CategoryType.PLACE,
            CategoryLegacyListActivity::class.java
        )
    }

    /**
     * Opens the global map with four tasks: router preparation, showing all POIs, observing SQL
     * segments and enabling the POI filter. It also sets the POIS map update strategy. The bundle
     * is copied into the intent as extras before the activity starts.
     */
    override val onMapClick: ((Context) -> Unit) = {
        val bundle = Bundle()
            .putTask(RouterTypePickHelper.PREAPARE_GLOBAL_ROUTER)
            .putTask(GlobalMapTasks.SHOW_ALL_POIS)
            .putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)
            .putTask(GlobalMapTasks.ENABLE_POI_FILTER)
            .putMapUpdateStrategy(MapUpdateStrategy.POIS)
        val mapIntent = Intent(it, GlobalMapActivity::class.java)
        mapIntent.putExtras(bundle)
        it.startWithDefaultAnimation(mapIntent)
    }

    override val onPlannerClick: ((Context) -> Unit) = {
        val plannerIntent = Intent(it, PlannerActivity::class.java)
        it.startWithDefaultAnimation(plannerIntent)
    }

    /**
     * Opens the about screen with a localized title, a fixed version string and the "app-info"
     * slug. The slug is the only thing in the bundle besides the title that separates this content
     * from the accessibility statement, which uses the same activity.
     */
    override val onAboutClick: ((Context) -> Unit) = {
        var bundle = Bundle()
        val title = it.getString(R.string.about_application)
        bundle = bundle.putTitle(title)
        bundle = bundle.putVersion("1.0.2")
        bundle = bundle.putSlug("app-info")
        it.startWithBundle(bundle, AboutAppActivity::class.java)
    }

    /**
     * Follows the same flow as onAboutClick and differs only in title and slug. It is private and
     * not an override, so invoke with AccessibilityStatementTag is the only shown path to it.
     */
    private val onAccessibilityStatementClick: ((Context) -> Unit) = {
        var bundle = Bundle()
        val title = it.getString(R.string.accessibility_statement)
        bundle = bundle.putTitle(title)
        bundle = bundle.putVersion("1.0.2")
        bundle = bundle.putSlug("app-accessibility-android")
        it.startWithBundle(bundle, AboutAppActivity::class.java)
    }

    override val onSettingsClick: ((Context) -> Unit) = {
        val settingsIntent = Intent(it, SettingsActivity::class.java)
        it.startWithDefaultAnimation(settingsIntent)
    }

    /**
     * Opens the privacy policy in WebViewActivity. The title comes from resources, and the fixed
     * address is passed through the bundle.
     */
    override val onPolicyPrivacyClick: ((Context) -> Unit) = {
        var bundle = Bundle()
        bundle = bundle.putTitle(it.getString(R.string.policy_privacy))
        bundle = bundle.putURL("http://app-vendor.example/polityka-prywatnosci")
        it.startWithBundle(bundle, WebViewActivity::class.java)
    }

    /**
     * Checks each known tag in turn and runs the handler of the first equal one. A tag that
     * matches none of the branches does nothing.
     */
    override fun invoke(context: Context, tag: ActionTag, bundle: Bundle?) {
        if (tag == ApplicationTags.aboutAppTag) {
            onAboutClick(context)
        } else if (tag == TreespotTags.eventTag) {
            onEventClick(context)
        } else if (tag == TreespotTags.tripTag) {
            onTripClick(context)
        } else if (tag == TreespotTags.placeTag) {
            onPlaceClick(context)
        } else if (tag == TreespotTags.settingsTag) {
            onSettingsClick(context)
        } else if (tag == TreespotTags.mapTag) {
            onMapClick(context)
        } else if (tag == TreespotTags.plannerTag) {
            onPlannerClick(context)
        } else if (tag == ApplicationTags.policyPrivacyTag) {
            onPolicyPrivacyClick(context)
        } else if (tag == AccessibilityStatementTag) {
            onAccessibilityStatementClick(context)
        }
    }

    /**
     * The super call runs first so the base class sets up its views before the handlers below are
     * attached. Each lookup uses a safe call, so a layout that lacks one of these ids is skipped
     * without error and one method can serve several layouts.
     */
    override fun initCustomViews(context: Context, activityView: View, clear: Boolean) {
        super.initCustomViews(context, activityView, clear)

        activityView.findViewById<View>(R.id.intro_about_region)?.apply {
            onClick {
                // Opens the article list of the about-the-region category. The drawer_about_region
                // handler builds the same bundle, so the two must stay in step.
                val bundle = Bundle()
                    .putCategoryType(CategoryType.ARTICLE)
                    .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID)
                    .putCategoryId(ProjectSettings.ABOUT_THE_REGION_CATEGORY_ID)
                context.startWithBundle(bundle, ArticleListActivity::class.java)
            }
        }

        activityView.findViewById<View>(R.id.drawer_about_region)?.apply {
            onClick {
                // Unlike the intro_about_region handler, the drawer entry calls
                // clearStackStartIntro before starting the article list.
                clearStackStartIntro(context)
                val bundle = Bundle()
                    .putCategoryType(CategoryType.ARTICLE)
                    .putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_ID)
                    .putCategoryId(ProjectSettings.ABOUT_THE_REGION_CATEGORY_ID)
                context.startWithBundle(bundle, ArticleListActivity::class.java)
            }
        }

        activityView.findViewById<View>(R.id.intro_attractions)?.apply {
            onClick {
                context.startWithCategoryType(
                    CategoryType.PLACE,
                    CategoryLegacyListActivity::class.java
                )
            }
        }

        activityView.findViewById<View>(R.id.drawer_attractions)?.apply {
            onClick {
                // Opens the same place list as intro_attractions, but calls the drawer's
                // clearStackStartIntro first.
                clearStackStartIntro(context)
                context.startWithCategoryType(
                    CategoryType.PLACE,
                    CategoryLegacyListActivity::class.java
                )

            }
        }

        activityView.findViewById<View>(R.id.intro_about_project)?.apply {
            onClick {
                onAboutClick(context)
            }
        }

        // Unlike the other drawer entries handled here, this one does not call
        // clearStackStartIntro before opening the about screen.
        activityView.findViewById<View>(R.id.drawer_about)?.apply {
            onClick {
                onAboutClick(context)
            }
        }

        // Language switches restart the app from the intro screen
        activityView.findViewById<View>(R.id.drawer_language_pl)?.apply {
            onClick {
                clearStackStartIntro(context)
                // The context must be an AppCompatActivity; any other Context makes the cast throw
                // a ClassCastException. The language is set before finishAffinity and the restart,
                // so the new intro activity is started only after the choice has been stored.
                LanguageManager(context as AppCompatActivity).setLanguage(context, "pl")
                // finishAffinity finishes this activity and the ones below it in the same task.
                // The intro activity is then started fresh, so no old screen stays on the stack.
                context.finishAffinity()
                val mStartActivity = Intent(
                    context,
                    BaseTreespotApplication.settings.introActivityClass
                )
                context.startActivity(mStartActivity)
            }
        }

        activityView.findViewById<View>(R.id.drawer_language_en)?.apply {
            onClick {
                clearStackStartIntro(context)
                // Runs the same restart sequence as the Polish entry but with "en". The two blocks
                // are duplicated, so a change to one must be made to both.
                LanguageManager(context as AppCompatActivity).setLanguage(context, "en")
                context.finishAffinity()
                val mStartActivity = Intent(
                    context,
                    BaseTreespotApplication.settings.introActivityClass
                )
                context.startActivity(mStartActivity)
            }
        }
    }

}
