package pl.norririo.framework.treespot_framework.filterAndSort;

import io.reactivex.Observable;
import pl.norririo.framework.core_treespot_framework.filterAndSort.FilterView;

/**
 * A filter control opened from a button of the filter panel; the button's text follows
 * getButtonTitleEmitter. Java, so that Kotlin callers may also read it as the property
 * buttonTitleEmitter.
 */
public interface FilterTitledView extends FilterView {

    Observable<String> getButtonTitleEmitter();
}
