/*
 * Enumerates login actions; LogIn is its only constant.
 */
package app.login

enum class LoginAction() {
    LogIn
}
