package mediaapi

/** Gatling API called with the user session (AuthorizedRepository); the app calls none of its endpoints yet. */
interface AuthorizedApi
