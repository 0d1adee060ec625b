/*
 * Overall outcome of an authentication call, carried in AuthenticationResult.
 */
package app.auth3

enum class ResultCode {
    NETWORK_ERROR, FAILURE, SUCCESS
}
