package viewmodel

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.domain.repository.UserSessionStore
import app.util.Result
import com.dalvitor.mediaportal.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import subscription.ProviderSubscriptionSaver
import subscription.SubscriptionStatusFetcher
import javax.inject.Inject

/**
 * The AFR publisher subscription of SubscriptionsFragment: the stored provider tells whether an
 * e-mail is linked; connecting saves the e-mail on the server and asks it for the status.
 */
class SubscriptionViewModel @Inject constructor(
    private val providerSubscriptionSaver: ProviderSubscriptionSaver,
    private val subscriptionStatusFetcher: SubscriptionStatusFetcher,
    private val storageRepository: UserSessionStore
) : BaseViewModel() {

    enum class ConnectionState(@StringRes val labelRes: Int) {
        CONNECTED(R.string.connected),
        DISCONNECTED(R.string.disconnected),
        CONNECTING(R.string.connecting),
        DISCONNECTING(R.string.disconnecting)
    }

    private val mutableConnectionState = MutableLiveData<ConnectionState?>()
    val connectionState: LiveData<ConnectionState?> = mutableConnectionState

    /** Connected while the stored AFR provider holds a subscriber e-mail. */
    fun load() {
        mutableConnectionState.value =
            if (storageRepository.getProvider()?.subscriberId.isNullOrEmpty()) ConnectionState.DISCONNECTED
            else ConnectionState.CONNECTED
    }

    fun connect() {
        mutableConnectionState.value = ConnectionState.CONNECTING
    }

    fun disconnect() {
        mutableConnectionState.value = ConnectionState.DISCONNECTING
    }

    /** The user saw the success message. */
    fun acknowledgeConnected() {
        mutableConnectionState.value = ConnectionState.CONNECTED
    }

    /**
     * Links [email] and asks the server for its status: Success when the subscription is active,
     * Failed with the server's message when it is not, Error when a request fails.
     */
    suspend fun connectWithEmail(email: String): Result<*> = try {
        val status = withContext(Dispatchers.IO) {
            providerSubscriptionSaver.saveProvider(email).blockingAwait()
            subscriptionStatusFetcher.fetchSubscriptionStatus(email).blockingGet()
        }
        if (status.any { it.status }) {
            Result.Success(status)
        } else {
            load()
            Result.Failed(status.firstOrNull()?.message.orEmpty())
        }
    } catch (e: Exception) {
        load()
        Result.Error(e.message.orEmpty())
    }

    /** Unlinks the e-mail: an empty subscriber is saved. */
    suspend fun disconnectAccount(): Result<*> = try {
        withContext(Dispatchers.IO) { providerSubscriptionSaver.saveProvider("").blockingAwait() }
        load()
        if (connectionState.value == ConnectionState.DISCONNECTED) Result.Success(null) else Result.Failed("")
    } catch (e: Exception) {
        load()
        Result.Error(e.message.orEmpty())
    }
}
