package fi.pridarel.ruutu2.views.browsing

import Pg.a_2
import kotlinx.coroutines.flow.catch

internal suspend fun RuutuActivity.logOutEventsCollector() {
    peekPlaybackViewModel.logOutEvents()
        .catch { exception ->
            a_2.a.c(exception, "Failed to handle logout event.")
        }
        .collect {
            a_2.a.h("On log out event received.")
        }
}
