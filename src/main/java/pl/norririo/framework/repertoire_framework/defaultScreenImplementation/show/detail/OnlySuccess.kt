package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail

import io.reactivex.Observable
import pl.norririo.library.state.ResponseModel

/** The model if it is a Success; nothing otherwise. */
internal fun <T> onlySuccess(model: ResponseModel<T>): Observable<ResponseModel.Success<T>> =
    if (model is ResponseModel.Success) Observable.just(model) else Observable.empty()
