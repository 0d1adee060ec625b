/*
 * Names the JSON root key that each schema's settings live under.
 */
package app.config2

enum class SchemaType(val rootObject: String) {
  LoggerIniSchema("logger")
}
