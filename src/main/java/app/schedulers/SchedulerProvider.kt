/*
 * Singleton injectable implementation of Schedulers that returns RxJava's standard schedulers and
 * Android's main-thread scheduler.
 */
package app.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SchedulerProvider @Inject constructor() : Schedulers {

    override fun computation(): Scheduler = io.reactivex.schedulers.Schedulers.computation()

    /**
     * Each call builds a new fixed pool of five threads; the pool is not shared between callers.
     */
    override fun executor(): Executor = Executors.newFixedThreadPool(5)

    override fun trampoline(): Scheduler = io.reactivex.schedulers.Schedulers.trampoline()

    override fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    override fun single(): Scheduler = io.reactivex.schedulers.Schedulers.single()

    override fun io(): Scheduler = io.reactivex.schedulers.Schedulers.io()
}
