/*
 * Immutable label fragment holding image, text and alt strings, any of which may be null. The
 * constructor order is image, text, alt, while the fields are declared alt, image, text.
 */
package fi.telbetra.network.capi;

public final class LabelPart {
    private final String alt;
    private final String image;
    private final String text;

    public LabelPart(String image, String text, String alt) {
        this.image = image;
        this.text = text;
        this.alt = alt;
    }

    public final String getAlt() {
        return this.alt;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getText() {
        return this.text;
    }
}
