/*
 * Abstract Android Application base that sets up app-wide objects at startup and exposes them
 * through companion-object fields for the rest of the code. onCreate starts Koin, then copies
 * logger, settings and router from the subclass's abstract members into the companion and calls
 * the prepareApplication hook. When the router type is on, it also initializes router listeners
 * and the Maps SDK. It then builds the image manager, clears the cache and initializes the
 * database layer synchronously. Last, it launches a background job that creates databases and sets
 * up push, which waitUntilAppReady waits on. The lateinit companion fields are unset until
 * onCreate assigns them, so reading them earlier throws UninitializedPropertyAccessException.
 */
package pl.norririo.framework.core_treespot_framework.configuration

import android.app.Application
import android.content.Context

import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng

import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import library.admistad.pl.map_library.CameraUpdate.CameraUpdateCreator
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_database.DatabaseApplication
import pl.norririo.framework.core_database.DatabaseInitializator
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_treespot_framework.file.FileSettings
import pl.norririo.framework.core_treespot_framework.imageManager.ImageManager
import pl.norririo.framework.core_treespot_framework.logger.TreespotLogger
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ProjectNavigator
import pl.norririo.framework.core_treespot_framework.networking.NetworkingModule
import pl.norririo.framework.core_treespot_framework.qr_codes.EmptyQrListener
import pl.norririo.framework.core_treespot_framework.qr_codes.QrListener
import pl.norririo.framework.core_treespot_framework.router.base.ControlledRouter
import pl.norririo.framework.core_treespot_framework.settings.BaseSettingsModule
import pl.norririo.framework.core_treespot_framework.splash.SplashModule
import pl.norririo.framework.core_treespot_framework.util.ApplicationCache
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.view_utils_library.loadColor

import pelrenex.client.PushSettings

abstract class BaseTreespotApplication : Application() {

    open val qrListener: QrListener = EmptyQrListener()

    /**
     * Lazy, so createTreespotLogger runs on first access; onCreate forces that access when it
     * copies the value into the companion logger.
     */
    open val treespotLogger: TreespotLogger by lazy { createTreespotLogger() }

    private fun prepareImageManager(@DrawableRes placeholder: Int, @DrawableRes errorDrawable: Int): ImageManager {
        return ImageManager(placeholder, errorDrawable)
    }

    companion object {
        @JvmStatic
        lateinit var application: Application
        @JvmStatic
        lateinit var manager: AbstractDatabaseManager
        @JvmStatic
        lateinit var controlledRouter: ControlledRouter
        @JvmStatic
        lateinit var settings: AbstractApplicationSettings
        @JvmStatic
        lateinit var imageManager: ImageManager
        @JvmStatic
        lateinit var logger: TreespotLogger
        lateinit var projectNavigator: ProjectNavigator
        lateinit var latLngToZoom: Pair<LatLng, Float>
        @JvmStatic
        lateinit var fileSettings: FileSettings
        /**
         * Holds the startup job launched in onCreate; it stays null before then, so
         * waitUntilAppReady returns at once if called earlier.
         */
        @JvmStatic
        private var appRecreationJob: Job? = null

        @JvmStatic
        val defaultCameraUpdate: SafeCameraUpdate by lazy {
            createDefaultCameraUpdate()
        }

        @JvmStatic
        val cameraUpdateCreator: CameraUpdateCreator by lazy { createCameraUpdateCreator() }

        /**
         * Suspends until database creation and push setup have finished; joining an already
         * completed job returns immediately.
         */
        suspend fun waitUntilAppReady() {
            appRecreationJob?.join()
        }

        // Reads always come from the shared LastLocation; writes only update the local field.
        @JvmStatic
        var lastUserLocation: LocationState = LocationState.Disabled
            get() = LastLocation.lastUserLocation

        /**
         * Can be replaced, for example in tests; the default looks strings up through application,
         * so it works only after onCreate has assigned application.
         */
        var stringProvider: (Int)->String = { id -> getString(id) }

        /**
         * Reads settings and application, so it must run after onCreate assigns both; the manager
         * returned by initialize becomes the shared manager.
         */
        private fun initializeDatabaseManager() {
            manager =
                settings
                    .databaseSettings
                    .databaseManager
                    .initialize(DatabaseManagerInitializator(
                        applicationContext = application,
                        databaseConfigurations = settings.databaseSettings.databaseConfigurations
                    ))
        }

        /**
         * Only ConnectionResult.SUCCESS counts, so any other status, such as missing or outdated
         * Play services, yields false.
         */
        fun isGoogleApiAvailable(): Boolean {
            return GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS
        }


        fun getString(@StringRes id: Int): String = application.getString(id)

        fun getColor(@ColorRes id: Int): Int = application.loadColor(id)


    }

    abstract fun getCoreInflaterProvider(context: Context): CoreInflater

    abstract val currentControlledRouter: ControlledRouter

    protected abstract val appFileSettings: FileSettings

    abstract fun initKoin(): List<Module>

    protected abstract val appSettings: AbstractApplicationSettings

    /**
     * Called in onCreate after application, logger, settings and controlledRouter are assigned,
     * but before imageManager, manager, projectNavigator and fileSettings are set, so overrides
     * may read only the first group.
     */
    open fun prepareApplication() {

    }

    @CallSuper
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@BaseTreespotApplication)
            // The subclass's modules are appended after NetworkingModule, BaseSettingsModule and
            // SplashModule.
            modules(
                listOf(
                    NetworkingModule(),
                    BaseSettingsModule(),
                    SplashModule()
                ) + initKoin()
            )
        }
        // The handler just returns the scheduler from the supplied callable, so the default
        // main-thread scheduler is kept.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { it.call() }
        application = this
        logger = treespotLogger
        settings = appSettings
        controlledRouter = currentControlledRouter
        prepareApplication()
        // Router listeners and the Maps SDK are set up only when the configured router type
        // reports on.
        if (settings.databaseSettings.routerSettings.routerType.isOn()) {
            controlledRouter.initListeners()
            MapsInitializer.initialize(application)
        }
        // -1 means no error drawable is set: with errorDrawable -1, the placeholder drawable is
        // also used for errors.
        val errorDrawable = if (appSettings.errorDrawable != -1) appSettings.errorDrawable else appSettings.placeHolderDrawable
        imageManager = prepareImageManager(appSettings.placeHolderDrawable, errorDrawable)
        latLngToZoom = appSettings.baseCameraUpdateIngredients
        ApplicationCache().clear()
        with(settings.databaseSettings) {
            DatabaseApplication.initialize(DatabaseInitializator(application, this))
            // Runs synchronously so manager is assigned before the launched job calls
            // createDatabases on it.
            initializeDatabaseMangers()

        }
        // Runs on a background dispatcher, so onCreate returns before the databases exist; code
        // that needs them should call waitUntilAppReady first.
        appRecreationJob = GlobalScope.launch { createDatabases(); initializePush(settings.pushSettings) }
        projectNavigator = treespotNavigator
        fileSettings = appFileSettings
    }

    /**
     * Subclasses can override this to set up more managers, but they should call super so the
     * shared manager is still assigned.
     */
    open fun initializeDatabaseMangers() {
        initializeDatabaseManager()
    }


    open suspend fun createDatabases() {
        manager.createDatabase()
    }

    abstract val treespotNavigator: ProjectNavigator

    /**
     * Only WithSimplePush registers a data receiver with its notification creator; NoPush and
     * WithPush only write a log entry.
     */
    open suspend fun initializePush(pushSettings: PushSettings) {
        when (pushSettings) {
            is PushSettings.NoPush -> {
                logger.noPushLog()
            }
            is PushSettings.WithPush -> {
                logger.withPushLog()
            }
            is PushSettings.WithSimplePush -> {
                logger.simplePushLog()
                pushSettings.dataReceiver.register(application, pushSettings.notificationCreator)
            }
        }
    }
}
