package pl.norririo.framework.core_treespot_framework.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.viewmodel.ext.android.viewModel
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.units_library.time.Millisecond

/**
 * The first screen: once the application is ready, runs [initStartTasks] with a new start Bundle,
 * then [onFinished] with the intent's extras, and closes.
 */
abstract class AbstractSplashActivity : AppCompatActivity() {

    abstract val layoutId: Int

    val splashViewModel: SplashViewModel by viewModel()

    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        scope.launch {
            BaseTreespotApplication.waitUntilAppReady()
            initStartTasks(Bundle())
            onFinished(intent.extras)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        onEnterForeground()
    }

    /** Called each time the screen comes (back) to the foreground. */
    abstract fun onEnterForeground()

    /** Puts the start tasks into [bundle] and starts them. */
    abstract suspend fun initStartTasks(bundle: Bundle)

    abstract fun onFinished(extras: Bundle?)

    protected suspend fun delayFor(time: Millisecond) = delay(time.value)

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
