/*
 * A summary of one stored asset, with total size in bytes; validUntil is null when no entitlement
 * matched the asset.
 */
package net.torvaria.emp.download;

public class LocalAsset {
  public final String id;
  public final String name;
  public final long size;
  public final long validFrom;
  public final Long validUntil;

  public LocalAsset(String id, String name, long size, long validFrom, Long validUntil) {
    this.id = id;
    this.name = name;
    this.size = size;
    this.validFrom = validFrom;
    this.validUntil = validUntil;
  }
}
