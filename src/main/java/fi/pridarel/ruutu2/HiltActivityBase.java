package fi.pridarel.ruutu2;

import dagger.hilt.android.internal.managers.a_2;

import uh.b_2;

/**
 * Combines the activity-level interfaces without adding members.
 */
public abstract class HiltActivityBase implements b_2, a_2.a_3, dagger.hilt.android.internal.managers.b_2.d_2, ai.a_2 {
}
