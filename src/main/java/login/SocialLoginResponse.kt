/*
 * Gson-mapped login result with access token, refresh token and account id.
 */
package login

import com.google.gson.annotations.SerializedName as c_2

data class SocialLoginResponse(
    @c_2("accessToken") val accessToken: String,
    @c_2("refreshToken") val refreshToken: String,
    @c_2("accountId") val accountId: String
)
