package pl.norririo.treespot.application_basic.screen.filter

import android.content.DialogInterface

import kotlin.collections.listOf

class MapFilterCategoryDialog : FilterCategoryDialog() {

    /**
     * Publishes the gathered options as a one-element list, then signals dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.filterSubject.onNext(listOf(gatherFilterOptions()))
        viewModel.dismissedDialogSubject.onNext(true)
    }
}
