/*
 * Sets auto-enter on a picture-in-picture params builder and returns the same builder for
 * chaining.
 */
package fi.pridarel.ruutu2.views.player;

public final class PipAutoEnterHelper {
    public static android.app.PictureInPictureParams.Builder applyAutoEnter(
        android.app.PictureInPictureParams.Builder builder,
        boolean enabled) {
        return builder.setAutoEnterEnabled(enabled);
    }
}
