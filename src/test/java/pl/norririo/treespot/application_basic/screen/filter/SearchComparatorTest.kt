/*
 * Checks SearchComparator.compare: each word of the query must begin some word of the text, with
 * letter case and Polish letters folded on both sides.
 */
package pl.norririo.treespot.application_basic.screen.filter

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchComparatorTest {

    @Test
    fun everySearchWordMustStartInsideSomeWordWithPolishLettersFolded() {
        assertTrue(SearchComparator.compare("zol sz", "Żółty szlak"))
        assertTrue(SearchComparator.compare("ŁĄKA", "Łąka nad Widawą"))
        // A blank query has no words, so it matches any text.
        assertTrue(SearchComparator.compare("  ", "cokolwiek"))
        assertFalse(SearchComparator.compare("zol las", "Żółty szlak"))
        // A hyphen does not split the query, so the single word "szlak-zolty" begins no word of
        // the text and the match fails.
        assertFalse(SearchComparator.compare("szlak-zolty", "Żółty szlak"))
    }
}
