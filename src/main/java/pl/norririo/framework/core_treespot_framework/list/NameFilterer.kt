package pl.norririo.framework.core_treespot_framework.list

import io.reactivex.disposables.Disposable
import java.text.Normalizer
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel

/** Narrows a loaded list to the name typed into its screen's search box. */
class NameFilterer<T : Any>(
    private val viewModel: BaseFilterViewModel,
    private val collectionFilterer: Filterer.OnCollection<T>
) {

    /**
     * For each name in the view model's nameFilterRelay, keeps under [filterTag] the entities
     * whose value of the tag's column ("item_translation.name" → the entity's name) holds every
     * typed word, ignoring case and Polish letters; an empty name drops the filter. [onComplete]
     * gets the list each time.
     */
    fun prepareNameCollectionFiltering(filterTag: String, onComplete: (List<T>) -> Unit): Disposable {
        val getter = "get" + filterTag.substringAfterLast('.').replaceFirstChar { it.uppercase() }
        return viewModel.nameFilterRelay.observable.map { name ->
            val words = name.folded().split(' ').filter { it.isNotEmpty() }
            if (words.isEmpty()) collectionFilterer.removeFilter(filterTag)
            else collectionFilterer.addFilter(filterTag) { entity ->
                val value = entity.javaClass.getMethod(getter).invoke(entity)?.toString().orEmpty().folded()
                words.all { it in value }
            }
            collectionFilterer.filter()
        }.subscribe { onComplete(it) }
    }

    private fun String.folded() =
        Normalizer.normalize(lowercase(), Normalizer.Form.NFD).replace(MARKS, "").replace('ł', 'l')

    private companion object {
        val MARKS = Regex("\\p{Mn}")
    }
}
