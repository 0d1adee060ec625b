package extensions

import android.app.Activity
import android.widget.Toast

/** Shows a short message over the activity. */
fun Activity.showMessage(messageResId: Int) = Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
