package app.dialog

import androidx.fragment.app.DialogFragment

/** Common base of the app's dialog fragments (the Hilt dialog bases extend it). */
abstract class BaseDialogFragment : DialogFragment()
