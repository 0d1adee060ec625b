/*
 * Declares the UI-side operations a paywall flow calls: user-action handlers, loading and
 * dismissal control, showing a PaywallState or checkout, and instruction text per InstructionType.
 */
package fi.pridarel.paywall2.viewmodel

interface PaywallActions {
    fun onStart2()
    fun onCancel()
    fun onRetry(attempt: Int, callback: () -> Unit)
    fun onConfirm(productId: String, callback: () -> Unit)
    fun showLoading()
    fun onRefresh()
    fun onReload()

    fun dismiss()

    fun showCheckout(checkoutData: LocalCheckoutData)
    fun showState(state: PaywallState)
    fun hideLoading()

    fun getInstructionText(instructionType: InstructionType): String
}
