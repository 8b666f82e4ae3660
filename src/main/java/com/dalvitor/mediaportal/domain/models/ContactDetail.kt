/*
 * Holds a contact's display name, phone and email, each defaulting to empty, and is Parcelable.
 */
package com.dalvitor.mediaportal.domain.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ContactDetail(
    val displayName: String = "",
    val phone: String = "",
    val email: String = ""
) : Parcelable
