/*
 * Turns the Rx keyword-validation call into a suspend function by completing a CompletableDeferred
 * from the subscription callbacks. An empty or blank emitted string means the keyword is valid;
 * any other text becomes an Error that carries it. Thrown errors become Failed. For
 * ApplicationException, the title is a localized string chosen from the server message.
 */
package topic.keyword

import android.content.Context
import app.base.BaseViewModel
import app.topic.ValidateKeywordUseCase
import app.util.Result
import com.dalvitor.mediaportal.R
import com.dalvitor.mediaportal.data.network.error.ApplicationException
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import timber.log.Timber

class KeywordValidationViewModel @Inject constructor(
    private val validateKeywordUseCase: ValidateKeywordUseCase,
    private val appContext: Context
) :
    BaseViewModel() {
    /**
     * Returns unsupported_wildcards when the message contains the English-characters phrase, and
     * syntax_error for any other text. The result is used only as a dialog title.
     */
    private fun toLocalizedError(message: String): String {
        return if (message.contains("can only be used for English characters")) {
            appContext.getString(R.string.unsupported_wildcards)
        } else {
            appContext.getString(R.string.syntax_error)
        }
    }

    suspend fun validateKeyword(keyword: String): Result<Boolean> {
        val deferred = CompletableDeferred<Result<Boolean>>()
        // Adding the subscription to disposables ties its lifetime to the view model. The request
        // is subscribed on the io scheduler.
        disposables.add(validateKeywordUseCase.validateKeyword(keyword)
            .subscribeOn(schedulers.io())
            .subscribe({ error ->
                // An empty response means the keyword is valid
                if (error.isNotEmpty() && !error.isBlank()) {
                    deferred.complete(Result.Error(error))
                } else {
                    deferred.complete(Result.Success(true))
                }
            }, { throwable ->
                Timber.e(throwable)
                if (throwable is ApplicationException) {
                    val errorMessage = throwable.errorMessage
                    val title = errorMessage?.let { toLocalizedError(it) }
                    // If errorMessage is null, the result is Failed with an empty message and a
                    // null title.
                    deferred.complete(Result.Failed(errorMessage.orEmpty(), title))
                } else {
                    deferred.complete(Result.Failed(throwable.message.orEmpty(), null))
                }
            }))
        return deferred.await()
    }
}
