package app.analytics

interface UserInfo {
    /**
     * Defaults to userName, so implementers need only supply userName unless the two differ.
     */
    val userId: String
        get() = userName
    val userName: String
}
