package dealerv1

/** Dealer API v1, a Retrofit service on meldeZoUrl; the app calls none of its endpoints any more. */
interface MeldeZoV1
