/*
 * Wraps a dealer status response as either its success case or its error case, each keeping the
 * response.
 */
package paywall2

import fi.pridarel.core.dealer2.data.DealerStatusResponse

/** The dealer status (see toDealerStatusResult). */
sealed class DealerStatusResult {
    data class Success(val response: DealerStatusResponse.Success) : DealerStatusResult()
    data class Error(val response: DealerStatusResponse.Error) : DealerStatusResult()
}
