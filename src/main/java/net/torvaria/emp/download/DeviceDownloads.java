/*
 * Holds one device's list of entitled assets, along with the time the list was obtained, and looks
 * assets up by id.
 */
package net.torvaria.emp.download;

import java.util.List;

public class DeviceDownloads {
  private final String deviceId;
  private final List<EntitledAsset> downloads;
  private final long timestamp;

  public DeviceDownloads(String deviceId, List<EntitledAsset> downloads, long timestamp) {
      this.deviceId = deviceId;
      this.downloads = downloads;
    // A timestamp of 0 means the time is not known, and the current time is used instead.
    this.timestamp = timestamp != 0 ? timestamp : System.currentTimeMillis();
  }

  public EntitledAsset getAsset(String assetId) {
    // This is a linear scan that returns the first match or null; assetId must be non-null because
    // equals is called on it.
    for (EntitledAsset asset : downloads) {
      if (assetId.equals(asset.getAssetId())) {
        return asset;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return String.format("Device: %s, Assets: %d", deviceId, downloads.size());
  }

  public List<EntitledAsset> getDownloads() {
    return downloads;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getDeviceId() {
    return deviceId;
  }
}
