package y6

/** Texts of a login prompt (the TV shows them over its login screens). */
data class LoginPresentation(val text: String, val showSkipLogin: Boolean, val title: String)
