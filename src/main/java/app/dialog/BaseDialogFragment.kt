package app.dialog

import androidx.fragment.app.DialogFragment

/** Common base of the app's dialog fragments. */
abstract class BaseDialogFragment : DialogFragment()
