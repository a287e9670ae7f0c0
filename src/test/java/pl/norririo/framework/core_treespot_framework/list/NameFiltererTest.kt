/*
 * Checks that NameFilterer, wired to a BaseFilterViewModel's name relay and to a collection
 * filterer, narrows a list of trips to the typed text. Each push to the relay produces one
 * callback, and the callbacks are collected in shown, so three pushes must give three lists in
 * order.
 */
package pl.norririo.framework.core_treespot_framework.list

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_database.TreespotDatabaseManager

@RunWith(RobolectricTestRunner::class)
class NameFiltererTest {

    class Trip(val name: String)

    @Test
    fun aTypedNameNarrowsTheListIgnoringCaseAndPolishLettersAndAnEmptyOneRestoresIt() {
        BaseTreespotApplication.manager = TreespotDatabaseManager
        val viewModel = BaseFilterViewModel()
        val filterer = Filterer.OnCollection<Trip>().apply { setCollection(listOf(Trip("Żółty szlak"), Trip("Dolina Widawy"))) }
        val shown = mutableListOf<List<String>>()
        NameFilterer(viewModel, filterer).prepareNameCollectionFiltering("item_translation.name") { shown += it.map(Trip::name) }

        /**
         * ZOL sz matches Żółty szlak, so the match ignores case and Polish diacritics and accepts
         * the starts of words.
         */
        viewModel.nameFilterRelay.pushToRelay("ZOL sz")
        viewModel.nameFilterRelay.pushToRelay("widawy")
        /**
         * An empty text removes the name filter, so both trips come back in their original order.
         */
        viewModel.nameFilterRelay.pushToRelay("")

        assertEquals(listOf(listOf("Żółty szlak"), listOf("Dolina Widawy"), listOf("Żółty szlak", "Dolina Widawy")), shown)
    }
}
