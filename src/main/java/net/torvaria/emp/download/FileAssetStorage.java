/*
 * Keeps downloaded assets under directory/accountId, one subdirectory per asset id with an
 * assetdata file of playback arguments, plus the last validated server entitlement JSON in
 * entitlement.json. Entitlements are fetched through DownloadClient, checked by
 * DeviceDownloadsParser and persisted. refreshEntitlementsIfNecessary starts a background fetch
 * unless a successful refresh for the same path is under an hour old, using static fields shared
 * by all instances. scan rebuilds assetHandles from disk, and delete, enforceEntitlements and
 * getAssets rescan around their work so the list matches the disk.
 */
package net.torvaria.emp.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.torvaria.emp.DeviceInfo;
import net.torvaria.emp.ImcPlaybackArguments;
import net.torvaria.emp.util.FilePersister;
import net.torvaria.emp.util.JsonPersister;
import net.torvaria.emp.util.Logging;

import org.json.JSONObject;

/**
 * Default file-backed AssetStorage implementation.
 * Stores contents in storagePath/assetId and entitlements to storagePath/entitlement.json
 */
public class FileAssetStorage implements AssetStorage {
  private final DownloadClient client;
  private final String storagePath;
  private final String deviceId;
  /**
   * Stays null until the first scan; getAssetHandleFromId and enforceEntitlements depend on a scan
   * having filled it.
   */
  private ArrayList<FileAssetHandle> assetHandles = null;
  private JsonPersister entitlementStorage = null;

  DeviceDownloadsParser parser;
  private final static String ENTITLEMENT_FILE = "entitlement.json";

  //refresh every hour automatically
  private static final int entitlementRefreshInterval = 1000 * 60 * 60;
  /**
   * These are static, so one refresh covers every instance with the same path, and a refresh for a
   * different path makes the next check refresh again.
   */
  private static long lastEntitlementRefresh;
  private static String lastEntitlementStoragePath;

  /**
   * Lets scan skip plain files such as entitlement.json, so only subdirectories are considered.
   */
  static FileFilter onlyDirectories = new FileFilter() {
    public boolean accept(File file) {
      return file.isDirectory();
    }
  };

  //assets created within this period before the entitlement timestamp are not deleted
  private static int ENTITLEMENT_GRACE_PERIOD = 5 * 1000;

  /**
   * Only deviceId is taken from deviceInfo; it is used to build the empty fallback entitlement
   * list in enforceEntitlements.
   */
  public FileAssetStorage(DeviceInfo deviceInfo, DownloadClient client, String directory, String accountId, String pk, String modulo) {
    if (accountId == null || accountId.isEmpty())
      throw new IllegalArgumentException("accountId is missing");
    this.deviceId = deviceInfo.deviceId;

    this.client = client;
    storagePath = directory + "/" + accountId;
    entitlementStorage = new JsonPersister(storagePath + "/" + ENTITLEMENT_FILE);
    parser = new DeviceDownloadsParser(pk, modulo);
  }

  private void scan() {
    assetHandles = new ArrayList<FileAssetHandle>();
    // listFiles returns null when the storage directory does not exist, which leaves an empty
    // handle list.
    File[] children = new File(storagePath).listFiles(onlyDirectories);
    if (children != null) {
      for (File child : children) {
        // The directory's own name is taken as the asset id.
        FileAssetHandle handle = FileAssetHandle.tryCreate(child.getAbsolutePath(), child.getName());
        if (handle != null)
          assetHandles.add(handle);
      }
    }
  }

  private static FilePersister getAssetDataPersister(String assetDirectory) {
    return new FilePersister(assetDirectory + "/assetdata");
  }

  /**
   * The refresh runs asynchronously, so preparing the directory does not wait for the network.
   */
  public String prepareAssetDirectory(ImcPlaybackArguments args) throws IOException {
    refreshEntitlementsIfNecessary();

    String directory = getAssetStoragePath(args.assetId, true);
    FilePersister persister = getAssetDataPersister(directory);

    persister.persist(args);
    return directory;
  }

  public ImcPlaybackArguments retrieveStoredEntitlements(String assetId) throws IOException {
    // Passing false means a missing directory is not created; any retrieval failure, including a
    // missing assetdata file, gives null.
    FilePersister persister = getAssetDataPersister(getAssetStoragePath(assetId, false));
    ImcPlaybackArguments args;
    try {
      args = (ImcPlaybackArguments)persister.retrieve();
    } catch (Exception e) {
      Logging.v(String.format("Failed to retrieve stored entitlements for asset %s. Reason :%s", assetId, e.getMessage()));
      args = null;
    }

    return args;
  }

  public String getAssetStoragePath(final String assetId, final boolean createIfRequired){
	  if (storagePath == null || assetId == null)
          return null;

      String path = storagePath + "/" + assetId;
      if (createIfRequired) {
          File dir = new File(path);
          if (!dir.exists()) {
              Logging.i(String.format("Directory %s doesn't exist. Creating", path));
              // The result of mkdirs is not checked, and the path is returned either way.
              dir.mkdirs();
          }
      }
      return path;
  }
  private void refreshEntitlementsIfNecessary() {
    long now = System.currentTimeMillis();
    // If the last refresh was at 10:00 for this path, a call at 10:30 (1,800,000 ms later, within
    // 3,600,000) is skipped, while one at 11:01 refreshes; a clock earlier than the last refresh
    // also forces a refresh.
    if (storagePath.equals(lastEntitlementStoragePath) && now - lastEntitlementRefresh <= entitlementRefreshInterval && now >= lastEntitlementRefresh) {
      return;
    }

    refreshEntitlementsAsync();
  }

  /**
   * Delete any content that is no longer properly entitled
   * @param handles assets that should be checked.
   * @param downloads authorized assets
   */
  private  void deleteUnauthorizedAssets(ArrayList<FileAssetHandle> handles, DeviceDownloads downloads) {
    long now = System.currentTimeMillis();
    long entitleTimeStamp = downloads.getTimestamp();

    HashMap<String, EntitledAsset> entitledAssets = new HashMap<String, EntitledAsset>();
    for (EntitledAsset asset : downloads.getDownloads()) {
      entitledAssets.put(asset.getAssetId(), asset);
    }

    HashMap<String, FileAssetHandle> unmodifieldAssetHandles = new HashMap<String, FileAssetHandle>();

    //any asset that is in the list of authorized entitlements should not be deleted.
    for (FileAssetHandle handle : handles) {
      EntitledAsset asset = entitledAssets.get(handle.assetId);
      boolean keep = asset != null && !asset.isExpired(now);
      // Grace rule: with an entitlement timestamp of 100000, a directory modified at 96000 is kept
      // because 96000 > 95000, but one modified at 94000 is deleted.
      if (!keep && handle.getCreationTime() > entitleTimeStamp - ENTITLEMENT_GRACE_PERIOD) {
        Logging.i(String.format("Asset %s was downloaded after the last sync. Let it be for now", handle.assetId));
        keep = true;
      }

      if (!keep) {
        if (asset == null)
          Logging.i(String.format("Asset %s has no entitlement anymore. Deleting", handle.assetId));
        else
          Logging.i(String.format("Asset %s expired at %d. Deleting", handle.assetId, asset.getExpirationTime()));
        handle.delete();
      } else {
        unmodifieldAssetHandles.put(handle.assetId, handle);
      }
    }

    //Any assets that are on the server side but are no longer on the client side should notify the server
    for (EntitledAsset asset : downloads.getDownloads()) {
      if (!unmodifieldAssetHandles.containsKey(asset.getAssetId())) {
        Logging.i(String.format("Notifying server that asset %s is gone", asset.getAssetId()));
        try {
          client.notifyAssetDeleted(asset.getAssetId());
        } catch (Exception e) {
          Logging.i(String.format("Error when updating status %s", e.getMessage()));
        }
      }
    }
  }

  public void refreshEntitlements() {
    Logging.i("Syncing downloads");
    try {
      JSONObject object = client.getDownloadEntitlements();
      if (object != null) {
        //Only checks that the data is intact here
        DeviceDownloads downloads = parser.parseAndValidateDeviceDownloads(object, System.currentTimeMillis());
        if (downloads != null) {
          // The stored JSON is validated again on every read in getDeviceDownloads.
          entitlementStorage.persist(object);
          // These are set only after a successful validation, so a failed fetch is retried on the
          // next check.
          lastEntitlementRefresh = System.currentTimeMillis();
          lastEntitlementStoragePath = storagePath;
          Logging.d(String.format("Stored entitlements for %d assets", downloads.getDownloads().size()));
        } else {
          Logging.d(String.format("Unable to parse/validate entitlements"));
        }
      }
    } catch (Exception e) {
      Logging.e("Error during doSync: " + e.getMessage());
    }
  }

  private FileAssetHandle getAssetHandleFromId(String assetId) {
    for (FileAssetHandle handle : assetHandles) {
      if (assetId.equals(handle.assetId))
        return handle;
    }
    return null;
  }

  private void doDelete(String assetId) throws IOException {
    Logging.i(String.format("Deleting asset %s", assetId));

    // A fresh scan makes the lookup reflect directories created or removed since the last one.
    scan();

    FileAssetHandle handle = getAssetHandleFromId(assetId);

    if (handle == null) {
      throw new FileNotFoundException(String.format("Asset %s could not be found and therefore not deleted", assetId));
    }
    handle.delete();

    // The server is told in the background after the local files are gone; a failed notification
    // is only logged.
    notifyDeletedAsync(assetId);
  }

  private void refreshEntitlementsAsync() {
    // Exceptions are caught and returned as the task result, but nothing reads that result.
    new AsyncTask<Void, Void, Exception>() {
      @Override
      protected Exception doInBackground(Void... params) {
        Exception ex;
        try {
          refreshEntitlements();
          ex = null;
        } catch (Exception e) {
          Logging.i("Exception when trying to refresh entitlements:"+e);
          ex = e;
        }

        return ex;
      }

    }.execute();
  }

  private void notifyDeletedAsync(final String assetId) {
    new AsyncTask<Void, Void, Exception>() {
      @Override
      protected Exception doInBackground(Void... params) {
        Exception ex;
        try {
          client.notifyAssetDeleted(assetId);
          ex = null;
        } catch (Exception e) {
          Logging.e("Exception updating download status for asset " + assetId + ":" + e.getMessage());
          ex = e;
        }

        return ex;
      }
    }.execute();
  }

  public void delete(String assetId) throws IOException {
    doDelete(assetId);
    // The rescan drops the deleted asset from assetHandles.
    scan();
  }

  private DeviceDownloads getDeviceDownloads() {
    DeviceDownloads downloads;
    try {
      JSONObject json = entitlementStorage.retrieve();
      // The persisted file's timestamp becomes the entitlement time for the grace-period check; a
      // missing or invalid file gives null.
      downloads = parser.parseAndValidateDeviceDownloads(json, entitlementStorage.getTimestamp());
    } catch (Exception e) {
      downloads = null;
    }
    return downloads;
  }

  public void enforceEntitlements() {
    DeviceDownloads e = getDeviceDownloads();
    if (e == null) {
      Logging.d("Entitlement data missing");
      // With no valid entitlement data, every asset whose directory was not modified within the
      // last 5 seconds is deleted.
      e = new DeviceDownloads(deviceId, Collections.<EntitledAsset>emptyList(), System.currentTimeMillis());
    } else {
      Logging.i(String.format("Received %s", e));
    }

    // Handles from an earlier scan are reused when present.
    if (assetHandles == null) {
      scan();
    }

    deleteUnauthorizedAssets(assetHandles, e);
    // Rescans so deleted directories drop out of assetHandles.
    scan();
  }

  public LocalAssets getAssets() {
    // The refresh is asynchronous, so this call reads entitlements that were persisted earlier.
    refreshEntitlementsIfNecessary();

    scan();

    DeviceDownloads downloads = getDeviceDownloads();
    ArrayList<LocalAsset> assets = new ArrayList<LocalAsset>();
    long size = 0;
    for (FileAssetHandle fah : assetHandles) {
      if (fah != null) {
        // Without stored entitlements, every asset gets a null expiry.
        LocalAsset asset = fah.getLocalAsset(downloads != null ? downloads.getAsset(fah.assetId) : null);
        assets.add(asset);
        size += asset.size;
      }
    }

    return new LocalAssets(size, assets);
  }
}
