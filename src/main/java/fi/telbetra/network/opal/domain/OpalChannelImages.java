/*
 * Stores four string-keyed image maps exactly as passed: main, logo, square and thumbnail. It
 * converts each one on request into a LinkedHashMap keyed by ImageKey.Companion.parse of the
 * original key. Each conversion method reads only its own field and builds a fresh map on every
 * call. As a result, nothing is cached and the four methods do not depend on call order.
 */
package fi.telbetra.network.opal.domain;

import he.ImageKey;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import of.MapsKt;

public final class OpalChannelImages implements Serializable {
    private final Map<String, String> main;
    private final Map<String, String> logo;
    private final Map<String, String> square;
    private final Map<String, String> thumbnail;

    public OpalChannelImages(Map<String, String> main, Map<String, String> logo, Map<String, String> square,
            Map<String, String> thumbnail) {
        this.main = main;
        this.logo = logo;
        this.square = square;
        this.thumbnail = thumbnail;
    }

    public final Map<String, String> getLogo() {
        return logo;
    }

    public final Map<String, String> getMain() {
        return main;
    }

    public final Map<String, String> getSquare() {
        return square;
    }

    public final Map<String, String> getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns null for a null logo map and an empty map for an empty one. Otherwise it walks the
     * entries in the source's iteration order, so the output keeps that order. Raw keys that parse
     * to equal ImageKeys collapse into one entry holding the last value. For example, if keys a
     * then b both parse to the same ImageKey, the result has one entry with b's value.
     */
    public final Map<ImageKey, String> logoImages() {
        Map<String, String> logo = this.logo;
        Map<ImageKey, String> images;
        if (logo != null) {
            // The capacity is derived by mapCapacity from the number of logo entries.
            images = new LinkedHashMap<>(MapsKt.mapCapacity(logo.size()));
            for (Map.Entry<String, String> entry : logo.entrySet()) {
                images.put(ImageKey.Companion.parse(entry.getKey()), entry.getValue());
            }
        } else {
            images = null;
        }
        return images;
    }

    /**
     * Does the same conversion for main: null stays null, empty gives an empty map, and after
     * parsing a duplicate key keeps the later value.
     */
    public final Map<ImageKey, String> mainImages() {
        Map<String, String> main = this.main;
        Map<ImageKey, String> images;
        if (main != null) {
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
     * Applies the same conversion to square, with identical null, empty and duplicate handling.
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

    /**
     * Applies the same conversion to thumbnail, walking its entries in iteration order.
     */
    public final Map<ImageKey, String> thumbnailImages() {
        Map<String, String> thumbnail = this.thumbnail;
        Map<ImageKey, String> images;
        if (thumbnail != null) {
            images = new LinkedHashMap<>(MapsKt.mapCapacity(thumbnail.size()));
            for (Map.Entry<String, String> entry : thumbnail.entrySet()) {
                images.put(ImageKey.Companion.parse(entry.getKey()), entry.getValue());
            }
        } else {
            images = null;
        }
        return images;
    }
}
