/*
 * Holds an access token and a refresh token, and reads user details from the access token's JWT
 * claims. Every property and check parses the token again on each call. A parse failure or a
 * missing claim gives an empty string, an empty list or false instead of throwing. Role checks
 * compare the "role" claim with the companion's constants.
 */
package fi.pridarel.core.briveria

import androidx.annotation.Keep
import com.auth0.android.jwt.JWT
import com.google.gson.annotations.SerializedName as JsonName

@Keep
open class BriveRiaToken(
    @JsonName("accessToken")
    val token: String,
    @JsonName("refreshToken")
    val refreshToken: String,
) {
    /**
     * Builds the Authorization header value; for example, token "abc" gives "Bearer abc".
     */
    fun asBearerToken() = "Bearer $token"

    /**
     * Only the access token takes part in equality, through its hash code; the refresh token is
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is BriveRiaToken) {
            this.hashCode() == other.hashCode()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return token.hashCode()
    }

    val email
        get() = try {
            // A null claim value and an unparsable token both end up as "".
            JWT(token).getClaim("email").asString() ?: ""
        } catch (e: Exception) {
            ""
        }

    val fenravoAdID
        get() = try {
            JWT(token).getClaim("adId").asString() ?: ""
        } catch (e: Exception) {
            ""
        }

    val entitlements
        get() = try {
            JWT(token).getClaim("ent").asArray(String::class.java).filterNotNull()
        } catch (e: java.lang.Exception) {
            emptyList()
        }

    /**
     * Joins the first and last name with a space and then trims the result, so only "Anna" gives
     * "Anna" and no names give "".
     */
    val fullName: String
        get() = try {
            "${JWT(token).getClaim("firstName").asString() ?: ""} " +
                    (JWT(token).getClaim("lastName").asString() ?: "")
        } catch (e: java.lang.Exception) {
            ""
        }.trim()

    val shogunId
        get() = try {
            JWT(token).getClaim("sub").asString() ?: ""
        } catch (e: Exception) {
            ""
        }

    /**
     * A blank token returns the fixed role without trying to parse the JWT.
     */
    val userRole
        get() =
            if (isEmpty()) {
                "Non_Logged_In_User"
            } else {
                try {
                    JWT(token).getClaim("role").asString() ?: ""
                } catch (e: Exception) {
                    ""
                }
            }

    fun isEmpty() = token.isBlank()

    fun isNotEmpty() = !isEmpty()

    open fun isValid() = try {
        // The 60 is a leeway in seconds, and a token that can't be parsed counts as invalid.
        !JWT(token).isExpired(60)
    } catch (e: Exception) {
        false
    }

    open fun showUserNoAds(): Boolean = try {
        JWT(token).getClaim("role").asString() == SUBSCRIBED_USER
    } catch (e: Exception) {
        false
    }

    fun hasSubscriptionRights(): Boolean = try {
        // Accepts all three subscribed roles, while hasSuplaPlusRights below leaves out the AVOD
        // role.
        listOf(SUBSCRIBED_USER, SUBSCRIBED_AVOD_USER, SUBSCRIBED_LIMITED_USER).contains(
            JWT(token).getClaim("role").asString()
        )
    } catch (e: Exception) {
        false
    }

    fun hasSuplaPlusRights(): Boolean = try {
        listOf(SUBSCRIBED_USER, SUBSCRIBED_LIMITED_USER).contains(JWT(token).getClaim("role").asString())
    } catch (e: Exception) {
        false
    }

    fun userWithWatchLimit(): Boolean = try {
        JWT(token).getClaim("role").asString() == SUBSCRIBED_LIMITED_USER
    } catch (e: Exception) {
        false
    }

    /**
     * Relies on entitlements falling back to an empty list, so a bad token gives false.
     */
    fun hasSuplaLoisto(): Boolean = entitlements.contains(SUPLA_LOISTO)

    fun isTrialingSuplaPlus(): Boolean = try {
        // The "trial" claim is an array, and any entry equal to "suplaplus" makes this true.
        JWT(token).getClaim("trial").asArray(String::class.java).any { it == "suplaplus" }
    } catch (e: java.lang.Exception) {
        false
    }

    companion object {
        /**
         * A blank token makes isEmpty true and userRole the non-logged-in role.
         */
        fun createEmpty(): BriveRiaToken {
            return BriveRiaToken("", "")
        }

        const val SUBSCRIBED_USER = "Subscribed_User"
        const val SUBSCRIBED_AVOD_USER = "Subscribed_Avod_User"
        const val SUBSCRIBED_LIMITED_USER = "Subscribed_Limited_User"
        const val SUPLA_LOISTO = "suplaloisto"
    }
}
