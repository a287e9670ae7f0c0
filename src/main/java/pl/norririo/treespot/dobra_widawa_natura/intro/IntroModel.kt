/*
 * Holds a title, drawable resource id and click action for one intro entry.
 */
package pl.norririo.treespot.dobra_widawa_natura.intro

data class IntroModel(
    val title: String,
    val drawableId: Int,
    val onClick: () -> Unit,
)
