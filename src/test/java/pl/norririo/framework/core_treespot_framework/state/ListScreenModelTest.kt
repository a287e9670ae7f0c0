/*
 * Checks how each ListScreenModel case maps to a ResponseState and which cases give entities.
 * Loaded with an empty list reads as EMPTY rather than SUCCESS. InProgress and NotLoaded both read
 * as LOADING. Error carries its exception message into FAILURE.
 */
package pl.norririo.framework.core_treespot_framework.state

import org.junit.Assert.assertEquals
import org.junit.Test
import pl.norririo.library.state.ResponseState

class ListScreenModelTest {

    @Test
    fun aModelGivesItsScreenStateAndOnlyLoadedOrEmptyModelsGiveEntities() {
        val loaded = ListScreenModel.Loaded(listOf("a", "b"))
        assertEquals(ResponseState.SUCCESS, loaded.state)
        assertEquals(ResponseState.EMPTY, ListScreenModel.Loaded(emptyList<String>()).toState())
        assertEquals(ResponseState.EMPTY, ListScreenModel.Empty.toState())
        assertEquals(ResponseState.LOADING, ListScreenModel.InProgress<String>().toState())
        assertEquals(ResponseState.LOADING, ListScreenModel.NotLoaded.toState())
        assertEquals(ResponseState.FAILURE("offline"), ListScreenModel.Error<String>(Exception("offline")).state)

        // Loaded and Empty each emit their list once, which may be empty.
        loaded.getEntitiesStream().test().assertValue(listOf("a", "b"))
        ListScreenModel.Empty.getEntitiesStream().test().assertValue(emptyList())
        // InProgress gives a stream that completes without emitting, so subscribers see no
        // entities rather than an empty list.
        ListScreenModel.InProgress<String>().getEntitiesStream().test().assertNoValues().assertComplete()
    }
}
