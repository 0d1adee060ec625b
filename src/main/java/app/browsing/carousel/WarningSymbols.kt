/*
 * Reports which of four exact string codes appear in an optional list of warning symbols.
 */
package app.browsing.carousel

data class WarningSymbols(val warningSymbols: List<String>?) {
    fun hasWarningSymbol1(): Boolean {
        // A null list gives false, as does a list without the exact string.
        return warningSymbols?.contains("1") ?: false
    }

    fun hasWarningSymbol2(): Boolean {
        return warningSymbols?.contains("2") ?: false
    }

    fun hasWarningSymbol3(): Boolean {
        return warningSymbols?.contains("3") ?: false
    }

    fun hasWarningSymbol4(): Boolean {
        return warningSymbols?.contains("4") ?: false
    }
}
