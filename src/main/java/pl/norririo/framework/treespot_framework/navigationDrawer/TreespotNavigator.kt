package pl.norririo.framework.treespot_framework.navigationDrawer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ApplicationTags
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.view_utils_library.onClick

/**
 * Klasa abstrakcyjna odpowiadajaca z nawigacje w TreeSpot
 */
abstract class TreespotNavigator(private val introActivity: Class<*>): ProjectNavigator {

    /**
     * Wywola cizynosc odpowiedzialna za przejscie do dzialu O aplikacji
     */
    open val onAboutClick: (Context) -> Unit = { }

    /**
     * Wywola cizynosc odpowiedzialna za przejscie do dzialu wydarzenia
     */
    open val onEventClick: (Context) -> Unit = { }

    /**
     * Wywola cizynosc odpowiedzialna za przejscie do dzialu wycieczki
     */
    open val onTripClick: (Context) -> Unit = { }

    /**
     * Wywola cizynosc odpowiedzialna za przejscie do dzialu miejsca
     */
    open val onPlaceClick: (Context) -> Unit = { }

    /**
     * Wywola cizynosc odpowiedzialna za przejscie do dzialu ustawienia
     */
    open val onSettingsClick: (Context) -> Unit = { }

    /**
     * Wywola cizynosc odpowiedzialna za przejscie do dzialu mapa
     */
    open val onMapClick: (Context) -> Unit = { }

    /**
     * Wywola cizynosc odpowiedzialna za przejscie do dzialu planner
     */
    open val onPlannerClick: (Context) -> Unit = { }

    /**
     * Wywola cizynosc odpowiedzialna za przejscie do dzialu przezstrzegania polityki prywatnosci
     */
    open val onPolicyPrivacyClick: (Context) -> Unit = { }

    /**
     * Funkcja inicjalizuje widoki zwiazane z nawigacja
     */
    override fun initTreespotViews(context: Context, activityView: View, clear: Boolean) {
        // Runs before the default handlers are attached, so a subclass sets up its own views
        // first.
        initCustomViews(context, activityView, clear)

        // Intro and drawer entries call the same handlers, so a tap on either opens the same
        // section.
        val introPairs: MutableList<Pair<View?, ((Context) -> Unit)>> = mutableListOf()
        val navigationDraw: MutableList<Pair<View?, ((Context) -> Unit)>> = mutableListOf()

        navigationDraw.add(activityView.findViewById<View>(R.id.drawer_about) to onAboutClick)
        navigationDraw.add(activityView.findViewById<View>(R.id.drawer_events) to onEventClick)
        navigationDraw.add(activityView.findViewById<View>(R.id.drawer_map) to onMapClick)
        navigationDraw.add(activityView.findViewById<View>(R.id.drawer_places) to onPlaceClick)
        navigationDraw.add(activityView.findViewById<View>(R.id.drawer_planner) to onPlannerClick)
        navigationDraw.add(activityView.findViewById<View>(R.id.drawer_trips) to onTripClick)
        navigationDraw.add(activityView.findViewById<View>(R.id.drawer_settings) to onSettingsClick)

        introPairs.add(activityView.findViewById<View>(R.id.intro_about) to onAboutClick)
        introPairs.add(activityView.findViewById<View>(R.id.intro_events) to onEventClick)
        introPairs.add(activityView.findViewById<View>(R.id.intro_map) to onMapClick)
        introPairs.add(activityView.findViewById<View>(R.id.intro_places) to onPlaceClick)
        introPairs.add(activityView.findViewById<View>(R.id.intro_planner) to onPlannerClick)
        introPairs.add(activityView.findViewById<View>(R.id.intro_trips) to onTripClick)
        introPairs.add(activityView.findViewById<View>(R.id.intro_settings) to onSettingsClick)

        // findViewById returns null for an id absent from this layout, so a screen may hold only
        // the intro set, only the drawer set, or part of either; missing views are skipped.
        for(pair in introPairs) {
            if(pair.first != null) {
                (pair.first as View).onClick {
                    pair.second(context)
                }
            }
        }

        for(pair in navigationDraw) {
            if(pair.first != null) {
                (pair.first as View).onClick {
                    pair.second(context)
                }
            }
        }
    }

    /**
     * Funkcja inicjalizuje niestandardowe widoki oraz ich zzachowania
     */
    open fun initCustomViews(context: Context, activityView: View, clear: Boolean) {

    }

    /**
     * Dzialanie ktore inteepreuje akcje po kliknieciu
     */
    override fun invoke(context: Context, tag: ActionTag, bundle: Bundle?) {
        // No else branch: a tag not listed here does nothing, and the bundle is never read.
        // Privacy policy has no view binding above, so only this path reaches
        // onPolicyPrivacyClick.
        when(tag) {
            ApplicationTags.aboutAppTag -> onAboutClick(context)
            TreespotTags.eventTag -> onEventClick(context)
            TreespotTags.tripTag -> onTripClick(context)
            TreespotTags.placeTag -> onPlaceClick(context)
            TreespotTags.settingsTag -> onSettingsClick(context)
            TreespotTags.mapTag -> onMapClick(context)
            TreespotTags.plannerTag -> onPlannerClick(context)
            ApplicationTags.policyPrivacyTag -> onPolicyPrivacyClick(context)
        }
    }

    /**
     * Przerwanie projektu i przejecia na ekfan zasadniczy
     */
    protected open fun clearStackStartIntro(context: Context) {
        // Only an Activity can finish its affinity; for any other context the intro is started
        // without closing anything.
        if(context is Activity) {
            // Closes this activity and the ones below it in the task with the same affinity, then
            // the intro becomes the new screen.
            context.finishAffinity()
        }
        context.startActivity(Intent(context, introActivity))
    }


}
