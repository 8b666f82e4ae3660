/*
 * Wraps the repository's coverage-folder request so that its subscription starts on the injected
 * IO scheduler, and returns the repository's Single with no other changes.
 */
package app.coverage

import app.domain.repository.CoverageRepository
import app.schedulers.Schedulers
import com.dalvitor.mediaportal.domain.models.CoverageFolder
import io.reactivex.Single
import javax.inject.Inject

class GetCoverageFolderUseCase @Inject constructor(
    private val coverageFolderRepository: CoverageRepository,
    private val schedulers: Schedulers
) {
    /**
     * Get the coverage folder information
     * */
    fun getCoverageFolder(): Single<CoverageFolder> {
        // subscribeOn only sets where the upstream work starts; to receive the result on another
        // thread, callers must add observeOn.
        return coverageFolderRepository.getCoverageFolder()
            .subscribeOn(schedulers.io())
    }
}
