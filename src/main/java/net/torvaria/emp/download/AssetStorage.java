package net.torvaria.emp.download;

import java.io.IOException;

import net.torvaria.emp.ImcPlaybackArguments;

public interface AssetStorage {
  /**
   * Prepares the storage directory of the asset and stores its playback arguments there.
   * @param args
   * @return absolute path to the content's location
   */
  String prepareAssetDirectory(ImcPlaybackArguments args) throws IOException;

  ImcPlaybackArguments retrieveStoredEntitlements(String assetId) throws IOException;

  /**
   * 
   * @return All downloaded/downloading assets
   */
  LocalAssets getAssets();

  /**
   * Deletes the stored entitlements and asset.
   * @param assetId The id of the asset that should be deleted.
   * @throws IOException
   */
  void delete(String assetId) throws IOException;

  /**
   * Fetches fresh entitlements from the server and stores them.
   */
  void refreshEntitlements();

  /**
   * Deletes locally stored assets that are no longer authorized.
   */
  void enforceEntitlements();

  String getAssetStoragePath(String assetId, boolean createIfRequired) throws IOException;
}
