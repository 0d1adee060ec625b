/*
 * Static factory that returns the j_2 instance that ActivityFragmentManagers gives for an
 * Activity, passed through Preconditions.checkNotNull.
 */
package di.provider;

import android.app.Activity;

import androidx.fragment.app.j_2;

import di.factory.Factory;

import di.util.Preconditions;

public final class FragmentManagerProvider implements Factory<j_2> {

    public static j_2 fragmentManager(Activity activity) {
        return Preconditions.checkNotNull(ActivityFragmentManagers.get(activity));
    }
}
