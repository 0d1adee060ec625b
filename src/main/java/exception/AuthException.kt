package exception

/** A login the identity server refused; [errorCode] is the "error" code of its answer. */
class AuthException(val errorCode: String?, cause: Throwable? = null) : Exception(errorCode, cause)
