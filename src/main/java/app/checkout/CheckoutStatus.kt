/*
 * Three checkout states passed to the CheckoutListener status callbacks.
 */
package app.checkout

enum class CheckoutStatus {
    VIEW, FAIL, SUCCESS
}
