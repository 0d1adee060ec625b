package app.network.errors

/**
 * Base of the network errors; [getCode] names the error type.
 */
abstract class NetworkException(
    val isConsumed: Boolean,
    description: String,
    cause: Throwable?
) : Exception(description, cause) {

    abstract fun getCode(): String?
}
