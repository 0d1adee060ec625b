/*
 * Represents one downloaded asset directory on disk, which can be measured, deleted recursively or
 * summarised as a LocalAsset. A directory counts as an asset only if tryCreate finds an x.m3u8
 * file directly inside it. creationTime is the directory's last-modified time at the moment the
 * handle was made.
 */
package net.torvaria.emp.download;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.torvaria.emp.util.Logging;

class FileAssetHandle {
  final File assetDirectory;
  final String assetId;
  final long creationTime;

  public FileAssetHandle(File assetDirectory, String assetId, long creationTime) {
    this.assetDirectory = assetDirectory;
    this.assetId = assetId;
    this.creationTime = creationTime;
  }

  public static FileAssetHandle tryCreate(String directory, String assetId) {
    File dir = new File(directory);
    if (!dir.exists())
      return null;
    String[] children = dir.list();
    ArrayList<String> childList = new ArrayList<String>();
    childList.addAll(Arrays.asList(children));
    if (childList.contains("x.m3u8")) {
      return new FileAssetHandle(dir, assetId, dir.lastModified());
    }
    return null;
  }

  /**
   * Children are deleted depth-first before their parent because File.delete removes only empty
   * directories; any failed delete is ignored.
   */
  private void deleteRecursive(File path) {
    if (path.isDirectory()) {
      File[] files = path.listFiles();
      for (File child : files) deleteRecursive(child);
    }
    path.delete();
  }

  /**
   * Sums file lengths recursively, so directories themselves add nothing to the total.
   */
  private long getTotalSize(File path) {
    if (path.isDirectory()) {
      long total = 0;
      File[] files = path.listFiles();
      for (File child : files) total += getTotalSize(child);
      return total;
    } else {
      return path.length();
    }
  }

  public void delete() {
    Logging.i("Deleting folder " + assetDirectory.getPath());
    deleteRecursive(assetDirectory);
  }

  public long getCreationTime() {
    return creationTime;
  }

  public LocalAsset getLocalAsset(EntitledAsset asset) {
    // exp is null when there is no entitlement, which leaves LocalAsset.validUntil null; validFrom
    // reads lastModified again rather than using creationTime.
    Long exp = asset != null ? asset.getExpirationTime() : null;
    return new LocalAsset(assetId, "Asset " + assetId, getTotalSize(assetDirectory), assetDirectory.lastModified(), exp);
  }
}
