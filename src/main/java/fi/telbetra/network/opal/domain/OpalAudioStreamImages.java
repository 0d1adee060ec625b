/*
 * Keeps two string-keyed image maps exactly as they were passed in. On request it turns either map
 * into a new LinkedHashMap whose keys come from ImageKey.Companion.parse. Each call rebuilds the
 * map from the stored field, so nothing is cached and the methods can be called in any order.
 */
package fi.telbetra.network.opal.domain;

import he.ImageKey;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import of.MapsKt;

public final class OpalAudioStreamImages implements Serializable {
    private final Map<String, String> main;
    private final Map<String, String> square;

    public OpalAudioStreamImages(Map<String, String> main, Map<String, String> square) {
        this.main = main;
        this.square = square;
    }

    public final Map<String, String> getMain() {
        return main;
    }

    public final Map<String, String> getSquare() {
        return square;
    }

    /**
     * Returns null when main is null and an empty map when main is empty. Entries follow the
     * source map's iteration order. If two raw keys parse to equal ImageKeys, put keeps only the
     * later value.
     */
    public final Map<ImageKey, String> mainImages() {
        Map<String, String> main = this.main;
        Map<ImageKey, String> images;
        if (main != null) {
            // The initial capacity comes from mapCapacity applied to the source entry count.
            images = new LinkedHashMap<>(MapsKt.mapCapacity(main.size()));
            for (Map.Entry<String, String> entry : main.entrySet()) {
                images.put(ImageKey.Companion.parse(entry.getKey()), entry.getValue());
            }
        } else {
            images = null;
        }
        return images;
    }

    /**
     * Does the same conversion as mainImages but reads square, with the same handling of null,
     * empty and duplicate keys.
     */
    public final Map<ImageKey, String> squareImages() {
        Map<String, String> square = this.square;
        Map<ImageKey, String> images;
        if (square != null) {
            images = new LinkedHashMap<>(MapsKt.mapCapacity(square.size()));
            for (Map.Entry<String, String> entry : square.entrySet()) {
                images.put(ImageKey.Companion.parse(entry.getKey()), entry.getValue());
            }
        } else {
            images = null;
        }
        return images;
    }
}
