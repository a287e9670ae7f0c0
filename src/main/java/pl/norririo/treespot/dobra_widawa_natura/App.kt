/*
 * Sets up the application for this project on top of BaseTreespotApplication by supplying the QR
 * listener, navigator, router, settings objects and inflater that the base class exposes. At
 * startup, onCreate runs the base setup first and then turns on either crash reporting or WebView
 * debugging, depending on isDevelop. The overrides of initKoin, createDatabases and
 * initializeDatabaseMangers return the module list and hand storage setup to their super versions.
 */
package pl.norririo.treespot.dobra_widawa_natura

import android.content.Context
import android.webkit.WebView

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.core.module.Module

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.configuration.AbstractApplicationSettings
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.file.FileSettings
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.library.android_utils_library.isDevelop
import pl.norririo.library.audio_manager_library.AudioGuideDatabaseModule
import pl.norririo.treespot.application_basic.AppBasicModule
import pl.norririo.treespot.application_basic.base.CustomQrListener
import pl.norririo.treespot.dobra_widawa_natura.intro.IntroModule
import pl.norririo.treespot.dobra_widawa_natura.service.ServiceModule

open class App : BaseTreespotApplication() {


    /**
     * Created on first access and then reused for the life of the application.
     */
    override val qrListener: QrListener by lazy {
        CustomQrListener()
    }


    /**
     * This is a custom getter, so every read builds a new CustomTreespotNavigator instead of
     * sharing one instance.
     */
    override val treespotNavigator: ProjectNavigator get() = CustomTreespotNavigator()

    override val currentControlledRouter: ControlledRouter = ControlledRouterImpl()

    override val appSettings: AbstractApplicationSettings = ApplicationSettings

    override val appFileSettings: FileSettings = TreespotFileSettings

    /**
     * Returns a fresh inflater for the given context, configured with the drawer layout and drawer
     * content resources.
     */
    override fun getCoreInflaterProvider(context: Context): CoreInflater = CoreInflater(context)
            .withNavigationDrawer(R.layout.drawer_layout, R.layout.drawer_content)


    override fun onCreate() {
        // The base initialization has to run before the reporting choice below.
        super.onCreate()
        // When isDevelop is false, crash reporting is started. Otherwise WebView content debugging
        // is turned on for every WebView in the process. The two branches never both run.
        if (!this@App.isDevelop()) {
            Fabric.with(this, Crashlytics())
        } else {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    override suspend fun createDatabases() {
        super.createDatabases()
        withContext(Dispatchers.IO) {

        }
    }


    /**
     * Returns the modules for dependency injection, building a new list on each call.
     */
    override fun initKoin(): List<Module> = listOf(
            AudioGuideDatabaseModule(),
            SettingsModule(),
            ServiceModule(),
            IntroModule(),
            AppBasicModule()
    )

    override fun initializeDatabaseMangers() {
        super.initializeDatabaseMangers()
    }

}
