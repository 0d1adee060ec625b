/*
 * Removes every "m." and "i." from a string; "m.site" becomes "site".
 */
package app.config2

fun String.stripMobilePrefixes() = this.replace("m.", "").replace("i.", "")
