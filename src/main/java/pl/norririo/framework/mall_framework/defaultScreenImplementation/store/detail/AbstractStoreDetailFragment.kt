/*
 * Provides a base store detail screen. When the base class reports an item id, the screen asks the
 * view model to load that store. onViewCreated subscribes to storeEmitter and passes each store
 * through linkBeforeStoreLoaded. On the main thread it then fills the info pager with phone and
 * website entries and hands the store to storeBinder. Errors are reported as a FAILURE activity
 * state. Subclasses can replace each step, drawable, click action or pager id through the open
 * members.
 */
package pl.norririo.framework.mall_framework.defaultScreenImplementation.store.detail

import android.os.Bundle
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList

import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.mall_framework.binder.BaseStoreBinder
import pl.norririo.framework.mall_framework.defaultScreenImplementation.store.viewModel.AbstractStoreViewModel
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.android_utils_library.openBrowser
import pl.norririo.library.android_utils_library.openDialer
import pl.norririo.library.info_pager_library.InfoItem
import pl.norririo.library.info_pager_library.InfoPager
import pl.norririo.library.state.ResponseState

abstract class AbstractStoreDetailFragment : ArgumentProcessorFragment(){
    abstract val storeBinder: BaseStoreBinder

    abstract val storeViewModel: AbstractStoreViewModel

    /**
     * lazy caches the first result, including null, so the first read must come after the view
     * exists; prepareStoreViews reads it only from the subscription made in onViewCreated.
     */
    protected val infoStorePager: InfoPager? by lazy {
        view?.findViewById(getItemInfoPagerId())
    }

    open fun getItemInfoPagerId() = R.id.item_info_pager


    /**
     * The item is enabled only when phone is non-empty, so a store with phone "" shows a disabled
     * call entry; context!! requires the fragment to be attached.
     */
    open val phoneInfoItemCreator =
        { storeInfo: Store
            ->
            InfoItem(
                phoneInfoItemDrawableId,
                context!!.getString(R.string.call),
                storeInfo.phone,
                storeInfo.phone.isNotEmpty(),
                phoneInfoItemClick
            )
        }
    open val phoneInfoItemDrawableId = R.drawable.contact_phone

    /**
     * The cast assumes the payload is a Store, the object prepareStoreViews passes to
     * setInfoItems.
     */
    open val phoneInfoItemClick = { storeInfo:Any? ->
        context.openDialer((storeInfo as Store).phone)
        }

    /**
     * Follows the same pattern as the phone entry: enabled only when www is non-empty, and opened
     * through openBrowser.
     */
    open val websiteInfoItemCreator =
        { storeInfo: Store
            ->
            InfoItem(
                websiteInfoItemDrawableId,
                context!!.getString(R.string.visit),
                storeInfo.www,
                storeInfo.www.isNotEmpty(),
                websiteInfoItemClick
            )
        }
    open val websiteInfoItemDrawableId = R.drawable.contact_www

    open val websiteInfoItemClick = { storeInfo:Any? ->
        context.openBrowser((storeInfo as Store).www)
    }



    /**
     * Calls super first, then starts the load; the result arrives through storeEmitter, not as a
     * return value.
     */
    override fun hasItemId(itemId: Int, savedInstanceState: Bundle?) {
        super.hasItemId(itemId, savedInstanceState)

        storeViewModel.loadStore(itemId)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adding the subscription to compositeDisposable lets it be disposed together with the
        // base class's other subscriptions.
        compositeDisposable.add(
            storeViewModel.storeEmitter
                .map { linkBeforeStoreLoaded(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The pager is filled before the binder runs, so subclass overrides of
                    // onStoreLoaded see the info items already set.
                    prepareStoreViews(it)
                    onStoreLoaded(it)
                }, { onStoreLoadedError(it) })

        )
    }


    // Lets subclasses adjust the store before it is displayed
    open fun linkBeforeStoreLoaded(store: Store
    )= store


    /**
     * Produces the items in fixed order, phone first and website second, so a store yields exactly
     * two entries whether or not each is enabled.
     */
    open fun getInfoPagerItems(
        store: Store
    ): List<InfoItem> =
        ArrayList<InfoItem>().apply {
            add(phoneInfoItemCreator(store))
            add(websiteInfoItemCreator(store))
        }


    open fun prepareStoreViews(
        store: Store
    ) {
        // Wraps the items in a new ArrayList; nothing happens if the pager view was not found.
        infoStorePager?.setInfoItems(ArrayList(getInfoPagerItems(store)), store)

    }

    open fun onStoreLoadedError(it: Throwable) {
        forceActivityState(ResponseState.FAILURE(it.localizedMessage))
    }

    open fun onStoreLoaded(
        it: Store
    ) {
        storeBinder.bind(it)
    }
}
