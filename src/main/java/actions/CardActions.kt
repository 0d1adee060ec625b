package actions

/** Handler of a notification card; the url is the card's deep link. */
interface CardActions {
    fun openUrl(url: String?)
}
