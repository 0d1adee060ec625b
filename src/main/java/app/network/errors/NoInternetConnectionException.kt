package app.network.errors

/**
 * Thrown if "internet connection" error occurs.
 */
class NoInternetConnectionException(
    cause: Throwable? = null,
    description: String,
    isConsumed: Boolean = false
) : NetworkException(
    isConsumed,
    description,
    cause
) {

    /**
     * Gets the error code associated with this error type.
     *
     * @return the error code String
     */
    override fun getCode(): String? = code

    /**
     * Resolved once when each instance is constructed; getCode returns this stored value.
     */
    private val code = ErrorStringResolver.resolve("NO_INTERNET_CONNECTION")

}
