package mediaapi

import fk.BaseAnalyticsTracker

/** Gatling calls made with the user session; nothing calls them yet. */
class AuthorizedRepository(private val authorizedApi: AuthorizedApi, private val pridarelEnv: BaseAnalyticsTracker)
