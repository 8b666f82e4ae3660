/*
 * Supplies the user details as an RxJava Single, which emits one value or an error.
 */
package app.domain.repository

import com.dalvitor.mediaportal.data.network.models.UserDetailsResponse
import io.reactivex.Single

interface UserDetailsSource {
    fun getUserDetails(): Single<UserDetailsResponse>
}
