/*
 * Listener that receives the AssetStorage whose assets were updated.
 */
package net.torvaria.emp.download;

public interface LocalAssetsUpdatedCallback {
    void onAssetsUpdated(AssetStorage assetStorage);
}
