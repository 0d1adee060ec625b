/*
 * Lists failure reasons for access tokens, form tokens and authorization, read from snake_case
 * JSON strings by Gson.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonName

@Keep
enum class Reason {
    @JsonName("access_token_invalid")
    ACCESS_TOKEN_INVALID,

    @JsonName("access_token_not_found")
    ACCESS_TOKEN_NOT_FOUND,

    @JsonName("form_token_expired")
    FORM_TOKEN_EXPIRED,

    @JsonName("unauthorized")
    UNAUTHORIZED,
}
