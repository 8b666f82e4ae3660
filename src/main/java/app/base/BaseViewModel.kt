/*
 * Base ViewModel with injected schedulers and one disposable bag, disposed when the ViewModel is
 * cleared.
 */
package app.base

import androidx.lifecycle.ViewModel
import app.schedulers.Schedulers
import disposables.DisposableBag
import javax.inject.Inject

/**
 * Base class for ViewModels with injected schedulers.
 */
abstract class BaseViewModel : ViewModel() {

    @Inject
    lateinit var schedulers: Schedulers

    val disposables: DisposableBag = DisposableBag()

    override fun onCleared() {
        // Disposed before `super.onCleared`, so subscriptions end while clearing.
        disposables.dispose()

        super.onCleared()
    }
}
