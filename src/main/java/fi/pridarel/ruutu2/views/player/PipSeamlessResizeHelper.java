/*
 * Sets seamless resizing on a picture-in-picture params builder, returning what the setter returns
 * so calls can chain.
 */
package fi.pridarel.ruutu2.views.player;

public final class PipSeamlessResizeHelper {
    public static android.app.PictureInPictureParams.Builder applySeamlessResize(
        android.app.PictureInPictureParams.Builder builder,
        boolean enabled) {
        return builder.setSeamlessResizeEnabled(enabled);
    }
}
