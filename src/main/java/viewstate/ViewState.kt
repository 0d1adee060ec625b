package viewstate

/** What a list screen shows; ErrorView draws the error states. */
sealed class ViewState {
    sealed class ErrorState : ViewState() {
        object FullScreen : ErrorState()
        object FullHeight : ErrorState()
    }
}
