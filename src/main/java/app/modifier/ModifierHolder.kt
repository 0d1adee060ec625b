/*
 * Holds a Compose modifier-local key whose value is null when no ancestor modifier provides one.
 */
package app.modifier

import androidx.compose.ui.modifier.ProvidableModifierLocal
import androidx.compose.ui.modifier.modifierLocalOf

object ModifierHolder {
    val key: ProvidableModifierLocal<ModifierLocalValue?> = modifierLocalOf { null }
}
