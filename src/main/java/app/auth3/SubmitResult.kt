/*
 * Possible outcomes of a submit: success, incorrect code, or general error.
 */
package app.auth3

enum class SubmitResult {
    SUBMIT_SUCCESSFUL, INCORRECT_CODE, ERROR;
}
