/*
 * Immutable holder of a sticker's label and two string-to-string image maps, images and
 * comboImages. The maps are stored as passed, without copying, so later changes by the caller show
 * through the getters.
 */
package fi.telbetra.network.capi;

import j9.c_2;

import java.util.Map;

public final class CapiV2Sticker {
    @c_2("combo_images")
    private final Map<String, String> comboImages;
    private final Map<String, String> images;
    private final String label;

    public CapiV2Sticker(Map<String, String> images, String label, Map<String, String> combo_images) {
        this.images = images;
        this.label = label;
        this.comboImages = combo_images;
    }
    public final Map<String, String> getComboImages() {
        return this.comboImages;
    }
    public final Map<String, String> getImages() {
        return this.images;
    }
    public final String getLabel() {
        return this.label;
    }
}
