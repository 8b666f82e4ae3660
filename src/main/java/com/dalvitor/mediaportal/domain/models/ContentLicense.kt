/*
 * Enumerates content licence kinds, with LEXISNEXIS_LICENSED as the only constant.
 */
package com.dalvitor.mediaportal.domain.models

enum class ContentLicense {
    LEXISNEXIS_LICENSED
}
