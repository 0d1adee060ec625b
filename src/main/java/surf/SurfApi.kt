package surf

/** Surf recommendations API (SurfRecommendationBody); the app calls none of its endpoints yet. */
interface SurfApi
