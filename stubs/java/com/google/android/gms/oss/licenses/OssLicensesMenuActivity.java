/*
 * Stand-in for OssLicensesMenuActivity of com.google.android.gms:play-services-oss-licenses (not served by Maven
 * Central): a plain screen under the title that was set; it lists no licences.
 */
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {
    private static String activityTitle;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) setTitle(activityTitle);
    }
}
