/*
 * Kinds of activation failure, each paired with its string message.
 */
package app.auth3

enum class ActivationError(val message: String) {
    IncorrectCode("incorrect_code"),
    ValidationFailed("validation_failed"),
    InvalidFormat("invalid_format_activation_code");
}
