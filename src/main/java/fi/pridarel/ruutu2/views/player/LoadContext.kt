/*
 * Reads the LoadContext stored in this Bundle's nested "loadContext" entry, or null when absent or
 * empty.
 */
package fi.pridarel.ruutu2.views.player

import android.os.Bundle
import player.LoadContext

private fun Bundle.readLoadContext(): LoadContext? {
    return if (isEmpty || get("loadContext") == null) {
        null
    } else LoadContext.fromBundle(getBundle("loadContext") as Bundle)
}

fun Bundle.getLoadContext(): LoadContext? {
    return readLoadContext()
}
