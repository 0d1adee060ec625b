package app.analytics

interface UserInfo {
    /**
     * Defaults to screenName, so implementers need only supply screenName unless the two differ.
     */
    val userId: String
        get() = screenName
    val screenName: String
}
