/*
 * Compose parts for a debug screen that picks backend environments. They include padded buttons, a
 * single-line field bound to a MutableState, rows of environment buttons that highlight the option
 * equal to the selected state's value, and a login section and warning tied to the Staging
 * environment. The caller owns every state object and decides what each action does with a choice.
 * Selection is compared by string, so options must match the stored strings exactly.
 */
package fi.pridarel.core.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.backend.BackendProfiles.Environment
import fi.pridarel.ruutu2.ui.theme.AppTheme

@Composable
fun ActionButton(text: String, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = Modifier.padding(4.dp)) { Text(text) }
}

@Composable
fun PlainTextField(state: MutableState<String>) {
    // Each keystroke writes straight into the caller's state, so readers of that state see the
    // text before OK is pressed.
    TextField(value = state.value, onValueChange = { state.value = it }, singleLine = true)
}

/** The typed value takes effect through the action. */
@Composable
fun EditableTextField(state: MutableState<String>, action: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        PlainTextField(state)
        ActionButton("OK", action)
    }
}

@Composable
private fun EnvButton(option: String, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // Filled colours mark the selected option, outlined colours the rest.
    Button(
        onClick = onClick,
        enabled = enabled,
        colors = if (selected) ButtonDefaults.buttonColors() else ButtonDefaults.outlinedButtonColors(),
        modifier = Modifier.padding(4.dp)
    ) { Text(option) }
}

/** Three environments, the selected one highlighted; each action stores its choice itself. */
@Composable
fun EnvButtonRow(
    selectedState: State<String>,
    option1: String, action1: () -> Unit,
    option2: String, action2: () -> Unit,
    option3: String, action3: () -> Unit,
) {
    Row {
        // Duplicate option strings would all highlight together, because selection is compared by
        // value.
        listOf(option1 to action1, option2 to action2, option3 to action3).forEach { (option, action) ->
            EnvButton(option, option == selectedState.value, onClick = action)
        }
    }
}

/** A service's environments: a tap puts the option into the state, then runs the action. */
@Composable
fun EnvSection(title: String, options: List<String>, selectedState: MutableState<String>, action: () -> Unit, enabled: Boolean = true) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = title, style = AppTheme.extendedTypography.boldBody1)
        Row {
            options.forEach { option ->
                EnvButton(option, option == selectedState.value, enabled) {
                    // The state is set before the action runs, so the action already reads the new
                    // choice.
                    selectedState.value = option
                    action()
                }
            }
        }
    }
}

/** TNT has no staging backend: its choice is locked while the login APIs are on Staging. */
@Composable
fun LoginSection(title: String, options: List<String>, selectedState: MutableState<String>, loginState: State<String>, action: () -> Unit) =
    EnvSection(title, options, selectedState, action, enabled = loginState.value != Environment.Staging.toString())

/** The warning shows while the login APIs are on Staging. */
@Composable
fun LoginApiText(selectedState: State<String>, warningText: String) {
    // Compares with Environment.Staging's toString(), so the state must hold exactly that string
    // for the warning to show.
    if (selectedState.value == Environment.Staging.toString()) {
        Text(text = warningText, color = MaterialTheme.colors.error, modifier = Modifier.padding(8.dp))
    }
}
