package pl.norririo.treespot.dobra_widawa_natura

import org.koin.core.context.stopKoin

/** Robolectric runs this instead of App: a new App per test, each starting Koin, so the last one stops first. */
class TestApp : App() {
    override fun onCreate() {
        stopKoin()
        super.onCreate()
    }
}
