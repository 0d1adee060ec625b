/*
 * A Fenravo JWT access token paired with its refresh token; equals and hashCode use only value and
 * type, so tokens that differ only in refreshToken are equal.
 */
package app.auth3

import com.auth0.android.jwt.JWT
import kotlin.text.isBlank

class FenravoToken(value: String, val refreshToken: String) : BaseToken(value, TokenType.FENRAVO) {

    private fun isSameAs(other: BaseToken): Boolean =
        this.type == other.type &&
        this.value == other.value

    override fun equals(other: Any?): Boolean = if (other is BaseToken) this.isSameAs(other) else false
    override fun hashCode(): Int = value.hashCode() * 31 + type.hashCode()
    override fun toString(): String =
        "Token{value='" + value + '\'' +
                ", type=" + type.name +
                ", refreshToken=" + refreshToken + '}'

    val authorizationHeader: String
        get() = "Bearer $value"

    // Valid while the token is not expired, allowing 60 seconds of leeway
    fun isValid(): Boolean =
        try {
            // A value that fails to parse as a JWT counts as invalid.
            !JWT(value).isExpired(60)
        } catch (e: Exception) {
            false
        }

    /**
     * Empty only when both strings are blank, so a refresh token alone makes it non-empty.
     */
    fun isEmpty() = value.isBlank() && refreshToken.isBlank()
    fun isNotEmpty() = !isEmpty()

    companion object {
        // Returns a new instance on each read.
        val empty: FenravoToken
            get() = FenravoToken(value = "", refreshToken = "")
    }
}
