package pl.norririo.treespot.dobra_widawa_natura

import org.koin.core.context.stopKoin

/**
 * Robolectric runs this instead of App: a new App per test, each starting Koin, so the last one
 * stops first; and the app is pointed at the content server stand-in before it starts.
 */
class TestApp : App() {
    override fun onCreate() {
        stopKoin()
        AppDriver.pointAtContentServer()
        super.onCreate()
    }
}
