/*
 * Immutable holder of a content item's imagery: three string-to-string image maps (bgImages,
 * images, squareImages), a Preview and an imageTemplate string. bgImages, squareImages and
 * imageTemplate carry c_2 names.
 */
package fi.telbetra.network.capi;

import j9.c_2;

import java.util.Map;

public final class Media {
    @c_2("bg_images")
    private final Map<String, String> bgImages;
    private final Map<String, String> images;
    @c_2("image_template")
    private final String imageTemplate;
    private final Preview preview;
    @c_2("square_images")
    private final Map<String, String> squareImages;

    /**
     * Arguments go in the order bgImages, images, squareImages, preview, imageTemplate. The three
     * maps share one type, so swapping them compiles without complaint. Each map is kept by
     * reference.
     */
    public Media(Map<String, String> bgImages, Map<String, String> images, Map<String, String> squareImages, Preview preview, String imageTemplate) {
        this.bgImages = bgImages;
        this.images = images;
        this.squareImages = squareImages;
        this.preview = preview;
        this.imageTemplate = imageTemplate;
    }

    public final Map<String, String> getBgImages() {
        return this.bgImages;
    }

    public final String getImageTemplate() {
        return this.imageTemplate;
    }
    public final Map<String, String> getImages() {
        return this.images;
    }
    public final Preview getPreview() {
        return this.preview;
    }
    public final Map<String, String> getSquareImages() {
        return this.squareImages;
    }
}
