package disposables

import io.reactivex.disposables.CompositeDisposable

/**
 * The bag the base classes keep their subscriptions in; callers pass it wherever a
 * CompositeDisposable is expected, so it is that class under the project's name.
 */
typealias DisposableBag = CompositeDisposable
