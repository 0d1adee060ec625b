/*
 * Pairs an asset id with the time its entitlement expires.
 */
package net.torvaria.emp.download;

public class EntitledAsset {
  private final String assetId;
  private final long expirationTime;

  public EntitledAsset(String assetId, long expirationTime) {
    this.assetId = assetId;
    this.expirationTime = expirationTime;
  }

  public String getAssetId() {
    return assetId;
  }

  public long getExpirationTime() {
    return expirationTime;
  }

  /**
   * Expiry is inclusive: with expirationTime 1000, isExpired(1000) is already true.
   */
  public boolean isExpired(long nowTime) {
    return nowTime >= expirationTime;
  }
}
