/*
 * Pairs an error message with the path it refers to.
 */
package fi.pridarel.core.dealer2.data

class Error(
    val message: String,
    val path: String
)
