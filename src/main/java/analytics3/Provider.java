package analytics3;

/** The analytics services that VideoAnalyticsTracker sends to. */
public enum Provider {
    PRIDAREL
}
