/*
 * Interface through which callers obtain RxJava schedulers and an executor via injection.
 */
package app.schedulers

import io.reactivex.Scheduler
import java.util.concurrent.Executor

interface Schedulers {

    fun computation(): Scheduler

    fun trampoline(): Scheduler

    fun mainThread(): Scheduler

    fun single(): Scheduler

    fun io(): Scheduler

    fun executor(): Executor
}
