/*
 * Shows the TV settings screen by inflating the tv_activity_settings layout on creation, with no
 * other logic of its own.
 */
package fi.pridarel.ruutu.activities.tv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.thirdpresence.ruutu.R;

public class TvSettingsActivity extends FragmentActivity {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tv_activity_settings);
  }
}
