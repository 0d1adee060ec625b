/*
 * Passes CustomImageSizeModel, InputStream and a new CustomImageSizeLoaderFactory to builder.h().b
 * each time a() is invoked.
 */
package fi.pridarel.ruutu.glide;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.j;

import java.io.InputStream;

public class CustomImageSizeGlideModule extends com.bumptech.glide.d.a_2 {
    @Override
    public void a(Context context, e_2 builder, j glide) {
        builder.h().b(CustomImageSizeModel.class, InputStream.class, new CustomImageSizeLoaderFactory());
    }

}
