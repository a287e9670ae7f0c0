package pl.norririo.framework.core_treespot_framework.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/**
 * A screen built by [inflater] around [layoutId]; the project navigator binds the navigation
 * entries (drawer, intro tiles) it holds.
 */
abstract class AbstractBaseActivity : AppCompatActivity() {

    abstract val inflater: CoreInflater

    abstract val layoutId: Int

    /** The whole screen as [inflater] built it; set in onCreate. */
    protected lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = inflater.inflate(layoutId)
        setContentView(rootView)
        BaseTreespotApplication.projectNavigator.initTreespotViews(this, rootView, !isTaskRoot)
    }
}
