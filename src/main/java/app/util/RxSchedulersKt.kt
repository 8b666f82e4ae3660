/*
 * Rx helpers that put both subscription and observation on the io scheduler from Schedulers, and
 * subscribe with lambdas that print every error's stack trace and pass the error to onError.
 */
package app.util

import android.annotation.SuppressLint
import app.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

fun Completable.applySchedulers(schedulers: Schedulers): Completable = this
        .observeOn(schedulers.io())
        .subscribeOn(schedulers.io())

fun <T> Single<T>.applySingleSchedulers(schedulers: Schedulers): Single<T> = this
        .observeOn(schedulers.io())
        .subscribeOn(schedulers.io())

/**
 * With the default onError, errors are only printed; disposing the returned Disposable is left to
 * the caller.
 */
@SuppressLint("CheckResult")
fun Completable.subscribeCompletable(onSuccess: () -> Unit, onError: (Throwable) -> Unit = {}): Disposable =
        this.subscribe({
            onSuccess()
        }, { e ->
            e.printStackTrace()
            onError(e)
        })

@SuppressLint("CheckResult")
fun <T> Single<T>.subscribeSingle(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit = {}): Disposable =
        this.subscribe({
            onSuccess(it)
        }, { e ->
            onError(e)
            e.printStackTrace()
        })
