/*
 * Client kinds, each with its string clientValue, where Other uses an underscore.
 */
package app.logger

enum class ClientType(val clientValue: String) {
    AndroidRuutu("ruutu_android"), AndroidSupla("supla_android"), Other("_")
}
