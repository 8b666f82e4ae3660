package app.schedulers

import io.reactivex.Scheduler
import java.util.concurrent.Executor

/**
 * Source of Rx schedulers and an executor; implementations choose the threads behind each one.
 */
interface Schedulers {

    fun computation2(): Scheduler

    fun trampoline2(): Scheduler

    fun mainThread2(): Scheduler

    fun single2(): Scheduler

    fun io2(): Scheduler

    fun executor(): Executor
}
