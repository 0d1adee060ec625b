/*
 * Implements AssetStorage with nothing stored: lookups return null or an empty list, playback path
 * requests and deletions throw, and the entitlement methods do nothing.
 */
package net.torvaria.emp.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import net.torvaria.emp.ImcPlaybackArguments;

/**
 * A noop asset storage provider.  Used when not initialized
 */
public class NullAssetStorage implements AssetStorage {
    /**
     * Throws for playback, otherwise returns null.
     */
    @Override
    public String getAssetStoragePath(String assetName, boolean isPlayback) throws IOException {
        // Callers that are not playing back get null instead of an exception, so they must handle
        // a null path.
        if (isPlayback) {
            throw new IOException("Asset storage is not available");
        }
        return null;
    }

    @Override
    public void delete(String assetName) throws IOException {
        // Deletion fails with FileNotFoundException for every asset name.
        throw new FileNotFoundException(String.format("Asset storage is not initialized. %s can not be deleted.", assetName));
    }

    @Override
    public LocalAssets getAssets() {
        // Zero total storage and an empty list, so callers can iterate the result without a null
        // check.
        return new LocalAssets(0, new ArrayList<LocalAsset>());
    }

    @Override
    public void enforceEntitlements() {

    }

    @Override
    public String prepareAssetDirectory(ImcPlaybackArguments args) throws IOException {
        return null;
    }

    @Override
    public void refreshEntitlements() {

    }

    @Override
    public ImcPlaybackArguments retrieveStoredEntitlements(String assetPackageName) throws IOException {
        return null;
    }
}
