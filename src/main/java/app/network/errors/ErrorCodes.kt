package app.network.errors

/**
 * Codes that the network errors report through getCode().
 */
object ErrorCodes {
    fun connectionErrorCode(): String = ErrorStringResolver.resolve("CONNECTION_ERROR")

    fun serviceErrorCode(): String = ErrorStringResolver.resolve("SERVICE_ERROR")
}

/**
 * An error type's code is its name.
 */
object ErrorStringResolver {
    fun resolve(name: String): String = name
}
