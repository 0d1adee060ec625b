package app.network.errors

/**
 * Thrown if "connection" error occurs.
 */
class ConnectionErrorException(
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
     * Computed once per instance at construction; getCode returns the stored value.
     */
    private val code = ErrorCodes.connectionErrorCode()

}
