/*
 * Matches search text against data text, ignoring Polish diacritics and letter case.
 */
package pl.norririo.treespot.application_basic.screen.filter

object SearchComparator {

    val replacementMap = mapOf(
            'ą' to 'a', 'ć' to 'c', 'ę' to 'e', 'ł' to 'l', 'ń' to 'n', 'ó' to 'o', 'ś' to 's', 'ź' to 'z', 'ż' to 'z',
            'Ą' to 'a', 'Ć' to 'c', 'Ę' to 'e', 'Ł' to 'l', 'Ń' to 'n', 'Ó' to 'o', 'Ś' to 's', 'Ż' to 'z', 'Ź' to 'z')

    /**
     * Each character is mapped through replacementMap and then lowercased, so "Łódź" becomes
     * "lodz".
     */
    fun String.removePolishSignsAndLowerCase(): String {
        val builder = StringBuilder()
        forEach {
            replacementMap.getOrElse(it) { it }.toLowerCase().also { builder.append(it) }
        }
        return builder.toString()
    }

    fun compare(searchText: String, dataText: String): Boolean {
        val preparedSearchText = searchText.removePolishSignsAndLowerCase()
        val preparedDataText = dataText.removePolishSignsAndLowerCase()
        // Both texts are split on single spaces and empty pieces are dropped. Every search word
        // must be a substring of some data word. For example, "dab st" matches "Stary Dąb". A
        // blank search has no words, so it matches anything.
        return preparedSearchText.split(" ").filter { it.isNotEmpty() }.all { search -> preparedDataText.split(" ")
                .filter { it.isNotEmpty() }
                .any { data -> data.contains(search) }
        }
    }
}
