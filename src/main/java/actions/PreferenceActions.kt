package actions

/** Handlers of the notification preference rows: a toggled preference and a series row click. */
interface PreferenceActions {
    fun onPreferenceChanged(preferenceKey: String, enabled: Boolean)

    fun onItemClicked(position: Int)
}
