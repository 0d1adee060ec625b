/*
 * Runs the TV home screen. On creation it takes its dependencies from the application environment,
 * opens a series or playable passed in the launch intent, starts crash reporting and requests the
 * app version policy. The policy reply decides whether an update dialog appears and whether
 * MainContentFragment is attached, so the main content depends on that request succeeding. Each
 * resume schedules a search suggestion update ten seconds later.
 */
package fi.pridarel.ruutu2.tvviews.browsing;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import fi.pridarel.core.cos.api.DynamicGatlingApiRepository;
import fi.pridarel.browsing.structure.StructureApiRepository;

import app.backend.AppVersionKt;

import com.microsoft.appcenter.crashes.Crashes;
import com.thirdpresence.ruutu.R;

import config.ConfigStore;

import app.video.Programme;

import com.microsoft.appcenter.AppCenter;

import fi.pridarel.ruutu2.RuutuApplication;

import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestionDatabase;
import fi.pridarel.ruutu2.repository.searchsuggestion.SearchSuggestions;
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSeriesDetailsActivity;
import fi.pridarel.ruutu2.tvviews.player.TvPlayerEnvironmentActivity;
import fi.pridarel.ruutu2.views.browsing.MainActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import logging.AppLogger;
import logging.ErrorLog;

import app.guide.Series;

import app.dialogs.DialogHelpersKt;

import fi.pridarel.browsing.structure.AppVersionPolicy;

public class TvMainActivity extends BaseTvActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    ConfigStore configStore;
    StructureApiRepository versionRepository;
    SearchSuggestionDatabase searchSuggestionDatabase;
    DynamicGatlingApiRepository suggestionRepository;

    /**
     * Error path of fetchAppVersion: the failure is reported and a network toast is shown. No main
     * content fragment is added, because only checkVersion attaches it.
     */
    private void handleVersionError(Throwable ex) throws Exception {
        ErrorLog.report("Failed to fetch application version", ex);
        runOnUiThread(this::showNetworkError);
    }

    private void refreshSearchSuggestions(Long time) throws Exception {
        addResumeDisposable(SearchSuggestions.update(getBaseContext(), false, searchSuggestionDatabase, configStore, suggestionRepository)
        );
    }

    /**
     * Called from every onResume, so each return to this screen starts a fresh ten second wait.
     * For example, resuming at 0 s triggers the suggestion update at 10 s.
     */
    private void scheduleRefresh() {
        addResumeDisposable(
                Observable.timer(10L, TimeUnit.SECONDS)
                        .subscribe((this::refreshSearchSuggestions))
        );
    }

    private void fetchAppVersion() {
        String endpoint = RuutuApplication.Companion.getEnv().pridarelEnv.getOptions().getPlatformName();
        // The policy request runs on an IO thread, and its result or error comes back on the main
        // thread, where checkVersion uses the fragment manager and dialogs.
        addDisposable(versionRepository.getAppVersionPolicy(endpoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::checkVersion, this::handleVersionError));
    }

    private void handleLaunchIntent(Intent intent) {
        if (intent == null)
            return;

        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        // A series extra takes precedence, so if both extras are present only the series details
        // screen opens. The values are cast without checks, so the sender must put a Series under
        // "series" and a Programme under "playable".
        Serializable s = extras.getSerializable("series");
        Serializable p = extras.getSerializable("playable");
        if (s != null)
            TvSeriesDetailsActivity.Companion.startWithItem((Series) s, this);
        else if (p != null)
            TvPlayerEnvironmentActivity.Companion.launch((Programme) p, this);
    }

    private void checkVersion(AppVersionPolicy appVersionInfo) {
        long currentPackageVersion = AppVersionKt.getVersionCode(this);
        AppLogger.debug(TAG, "appVersion " + appVersionInfo + " currentVersion " + currentPackageVersion);
        // The checks run in order: blacklist, minimum, recommended. The first two show a dialog
        // with flag true and stop there, so such a version never gets the main content. The
        // recommended case passes flag false and still goes on to attach the content.
        if (appVersionInfo.isBlacklisted(currentPackageVersion)) {
            AppLogger.debug(TAG, "blacklisted version " + currentPackageVersion);
            DialogHelpersKt.showUpdateDialog(this, appVersionInfo.getBlacklistUpdateText(), true);
        } else if (appVersionInfo.isBelowMinimum(currentPackageVersion)) {
            AppLogger.debug(TAG, "mustUpdate " + currentPackageVersion + " < " + appVersionInfo);
            DialogHelpersKt.showUpdateDialog(this, appVersionInfo.getMinimumText(), true);
        } else {
            if (appVersionInfo.isBelowRecommended(currentPackageVersion)) {
                AppLogger.debug(TAG, "hasUpdate " + currentPackageVersion + " < " + appVersionInfo);
                DialogHelpersKt.showUpdateDialog(this, appVersionInfo.getRecommendedText(), false);

            }
            // Adding only when the container is empty keeps a restored or repeated policy reply
            // from stacking a second content fragment.
            if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
                MainContentFragment fragment = MainContentFragment.newInstance();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, fragment)
                        .commit();
            }
        }
    }

    private void initCrashReporting() {
        AppCenter.start(this.getApplication(), "YOUR_APPCENTER_APP_SECRET", Crashes.class);
    }

    private void showNetworkError() {
        Toast.makeText(this, R.string.error_network_title, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configStore = new ConfigStore(getApplicationContext());
        versionRepository = RuutuApplication.Companion.getEnv().structureRepository;
        searchSuggestionDatabase = RuutuApplication.appComponent().getDatabase();
        suggestionRepository = RuutuApplication.Companion.getEnv().dynamicGatlingApiRepository;
        setContentView(R.layout.tv_activity_main);
        // Only a fresh start acts on the launch intent, so recreation after a configuration change
        // does not reopen the series or player. Later intents arrive through onNewIntent.
        if (savedInstanceState == null)
            handleLaunchIntent(getIntent());

        initCrashReporting();
        // Must follow the field assignments above, because the request uses versionRepository and
        // its reply fills the container inflated by setContentView.
        fetchAppVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleRefresh();
    }
}
