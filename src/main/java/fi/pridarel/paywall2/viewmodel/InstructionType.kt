/*
 * Four instruction kinds, each turned into display text by PaywallActions.getInstructionText.
 */
package fi.pridarel.paywall2.viewmodel

enum class InstructionType {
    DEFAULT,
    MANAGE_ORDER,
    CARD_INVALID,
    LIMIT_EXCEEDED
}
