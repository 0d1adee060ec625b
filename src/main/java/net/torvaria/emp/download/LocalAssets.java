/*
 * Holds a list of stored assets with a total storage figure; the constructor copies the given list
 * into its own ArrayList.
 */
package net.torvaria.emp.download;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of playable assets
 */
public class LocalAssets {
    public long getTotalStorage() {
        return totalStorage;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this object.
     */
    public List<LocalAsset> getAssets() {
        return assets;
    }

    ArrayList<LocalAsset> assets = new ArrayList<>();
    long totalStorage;

    public LocalAssets(long totalStorage, List<LocalAsset> assets) {
        this.assets.addAll(assets);
        this.totalStorage = totalStorage;
    }
}
