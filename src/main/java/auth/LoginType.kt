/*
 * The kinds of login: GOOGLE, FB and CODE; social logins pass one.
 */
package auth

enum class LoginType { GOOGLE, FB, CODE }
