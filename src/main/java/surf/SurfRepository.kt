package surf

import fk.BaseAnalyticsTracker

/** Surf recommendations; nothing reads them yet. */
class SurfRepository(private val pridarelEnv: BaseAnalyticsTracker, private val surfApi: SurfApi)
