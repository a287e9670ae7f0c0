/*
 * Shows the intro screen, built by the inflater from a sliding panel and a content layout. Each
 * resume asks the view model to load items and sets the flag icon. Tapping the flag switches
 * between Polish and English and starts the intro activity named in the application settings. The
 * panel's arrow turns and moves as the panel slides, and tapping it opens or closes the panel.
 * Back closes the whole task.
 */
package pl.norririo.treespot.dobra_widawa_natura.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.util.Locale
import org.koin.android.viewmodel.ext.android.viewModel
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_core.BaseActivity
import pl.norririo.treespot.dobra_widawa_natura.R

class IntroActivity : BaseActivity() {

    private val introViewModel: IntroViewModel by viewModel()

    override val layoutId: Int = R.layout.activity_intro

    override val inflater: CoreInflater by lazy {
        CoreInflater(this)
            .withSlidingPanel(R.layout.layout_intro_sliding_panel, R.layout.layout_intro_content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the panel view is null, prepareArrowRotation adds no listener and no click handler.
        prepareArrowRotation(inflater.getSlidingPanelView())
        findViewById<ImageView>(R.id.intro_language)?.onClick {
            val locale = LanguageManager.getCurrentLocale()

            // Locale equality also compares country and variant, so a locale such as pl_PL matches
            // neither branch, and then the tap does nothing.
            if (locale == Locale("pl")) {
                LanguageManager(this@IntroActivity).setLanguage(this@IntroActivity, "en")
                refreshActivity(this@IntroActivity)
            } else if (locale == Locale("en")) {
                LanguageManager(this@IntroActivity).setLanguage(this@IntroActivity, "pl")
                refreshActivity(this@IntroActivity)
            }
        }
    }

    private fun setLanguageDrawable() {
        val locale = LanguageManager.getCurrentLocale()
        // The flag shows the language a tap would switch to, not the current one.
        if (locale == Locale("pl")) {
            findViewById<ImageView>(R.id.intro_language).setImageResource(R.drawable.flag_en)
        } else if (locale == Locale("en")) {
            findViewById<ImageView>(R.id.intro_language).setImageResource(R.drawable.flag_pl)
        }
    }

    override fun onResume() {
        super.onResume()
        introViewModel.loadItems()
        // Called on every resume, so the icon matches the language set while the activity was
        // away.
        setLanguageDrawable()
    }

    private fun refreshActivity(context: Context) {
        if (context is AppCompatActivity) {
            // The new activity instance is the one that picks up the changed language.
            val intent = Intent(this, BaseTreespotApplication.settings.introActivityClass)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left );
        }

    }

    private fun prepareArrowRotation(slidingPanelView: FullScreenAwareSlidingPanel?) {

        slidingPanelView?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {
                // The offset runs from 0 (collapsed) to 1 (expanded), so the arrow turns 0°, then
                // 90° at 0.5, then 180° fully open.
                slidingPanelView.findViewById<ImageView>(R.id.arrow_top)
                    .rotateArrow(slideOffset)

                // This moves the arrow down by up to 100 pixels when the panel is fully expanded.
                findViewById<ImageView>(R.id.arrow_top).translationY = slideOffset * 100
            }

            override fun onPanelStateChanged(
                panel: View?,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?
            ) {
            }

        })

        // A tap on the arrow toggles the panel, so the listener above follows the same animation.
        slidingPanelView?.findViewById<ImageView>(R.id.arrow_top)?.onClick {
            if (slidingPanelView.isExpanded) {
                slidingPanelView.collapse()
            } else {
                slidingPanelView.expand()
            }

        }
    }

    private fun ImageView.rotateArrow(slideOffset: Float) {
        rotation = slideOffset * 180
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also finishes activities below this one in the task, so Back leaves the
        // app instead of returning to an earlier screen.
        finishAffinity()
    }

}
