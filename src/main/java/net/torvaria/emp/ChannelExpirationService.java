/*
 * For live entitlements, starts two background threads that can end playback. One loops comparing
 * licenseExpiration with server time, and stops the manager with LICENSE_EXPIRED when that check
 * fails. The other polls the channel's current program every TIMER_INTERVAL_MS and stops with
 * USER_NOT_ENTITLED when entitlement validation returns false. Errors in the polling thread are
 * handled according to ACTION_ON_FAIL, using a shared retryCount. unload interrupts both threads,
 * and each thread calls it after stopping the manager.
 */
package net.torvaria.emp;

import android.util.Log;

import java.nio.channels.ClosedByInterruptException;

import org.a.a.b_2;
import org.a.a.d.j;
import org.a.a.h;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelExpirationService {

    /**
     * Static, so it applies to every instance. With the default FAIL, any polling error stops
     * playback.
     */
    public static ActionOnFail ACTION_ON_FAIL = ActionOnFail.FAIL;

    /**
     * Under RETRY, up to five polling failures are tolerated. The count resets after each
     * successful validation and on load or unload.
     */
    private final int RETRY_MAX_COUNT = 5;
    private int retryCount = 0;

    public enum ActionOnFail {
        IGNORE, RETRY, FAIL
    }

    /**
     * 10 × 60 × 1000 = 600000 ms. The value is read again before every sleep.
     */
    public long TIMER_INTERVAL_MS = 10 * (60 * 1000); // 10 minutes  * minutesToMilliseconds
    private EMPManager empManager;
    private ImcPlaybackArguments entitlement;

    RunnableThread refreshTask;
    RunnableThread expirationTask;

    public ChannelExpirationService(EMPManager empManager){
        this.empManager = empManager;
    }

    public void load(ImcPlaybackArguments entitlement) {
        // A non-live entitlement returns at once, without starting threads or touching existing
        // ones.
        if (!entitlement.isLive)
            return;

        this.retryCount = 0;
        this.entitlement = entitlement;

        checkForExpiration();
        refreshEntitlement();

        Log.d("CES Debug", "Loaded.");
    }

    public void unload(){
        // Interrupting a sleeping thread raises InterruptedException in it, which ends its loop.
        if (expirationTask != null && !expirationTask.isInterrupted()) {
            expirationTask.interrupt();
            expirationTask = null;
        }

        if (refreshTask != null && !refreshTask.isInterrupted()) {
            refreshTask.interrupt();
            refreshTask = null;
        }

        this.retryCount = 0;

        Log.d("CES Debug", "Unloaded.");
    }

    private void checkForExpiration() {
        expirationTask = new RunnableThread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Log.d("CES Debug", "Checking license expiration policy...");
                        b_2 now = empManager
                                .getEmpClient()
                                .getEntitlementsEngine().getServerTime();

                        // With no licenseExpiration there is nothing to watch, so the check thread
                        // ends.
                        if (entitlement.licenseExpiration == null)
                            break;

                        b_2 expirationDate = j.a().b(entitlement.licenseExpiration);

                        h interval = new h(now, expirationDate);

                        // When b() of the interval from now to the expiration is zero or less,
                        // playback is stopped and the event is raised. unload then interrupts this
                        // same thread, and the break exits before any further sleep.
                        if (interval.b() <= 0) {
                            Log.d("CES Debug", "License expired.");
                            empManager.stop();
                            empManager.onEmpEvent("LICENSE_EXPIRED");
                            unload();
                            break;
                        }

                        Log.d("CES Debug", "Re-check in: " + (interval.b() / (60 * 1000)) + " min");

                        try {
                            // Sleeps for b() plus 1000 ms before checking again. For example, a
                            // b() of 60000 waits 61000 ms.
                            Thread.sleep(interval.b() + 1000);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                            break;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        expirationTask.start();
    }

    private void refreshEntitlement(){
        refreshTask = new RunnableThread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    try {
                        Log.d("CES Debug", "HeartBeating...");

                        EntitlementsEngine entitlementEngine = empManager.getEmpClient().getEntitlementsEngine();
                        JSONObject currentProgram = entitlementEngine.getProgramInfo(entitlementEngine.getServerTime(), entitlement.channelId);
                        String currentProgramAssetId = getAssetId(currentProgram);
                        Log.d("CES Debug", "Current Program: "+currentProgramAssetId);

                        // A null asset id, when there are no programs or parsing fails, skips
                        // validation and just sleeps until the next poll.
                        if(currentProgramAssetId != null){
                            boolean userIsEntitled = entitlementEngine.validateEntitlement(currentProgramAssetId);
                            retryCount = 0;
                            if(!userIsEntitled){
                                Log.d("CES Debug", "User not entitled.");
                                empManager.stop();
                                empManager.onEmpEvent("USER_NOT_ENTITLED");
                                unload();

                                break;
                            }
                        }

                        Thread.sleep(TIMER_INTERVAL_MS);

                    } catch (ClosedByInterruptException  | SecurityException | InterruptedException ex) {
                        break;
                    }
                    catch (Exception ex) {
                        Log.d("CES Debug", "Fail: "+ex.getMessage());
                        // Under RETRY there is no sleep after a failure, so the loop polls again
                        // at once. Failures one to five raise retryCount to 5; the sixth returns
                        // true and ends the thread without stopping playback.
                        boolean fail = determineActionOnFail();
                        if(fail) break;
                    }
                }
            }
        });

        refreshTask.start();
    }

    /**
     * Returns true to stop polling. RETRY returns false while retries remain. IGNORE returns true
     * without touching playback. FAIL stops the manager, raises UNKNOWN_ERROR and unloads before
     * returning true.
     */
    private boolean determineActionOnFail(){
        boolean shouldStop = true;
        if (ACTION_ON_FAIL == ActionOnFail.RETRY) {
            if (retryCount < RETRY_MAX_COUNT) {
                shouldStop = false;
                retryCount++;
            }
        }
        // nothing happens if ACTION_ON_FAIL == ActionOnFail.IGNORE
        else if (ACTION_ON_FAIL == ActionOnFail.FAIL) {
            empManager.stop();
            empManager.onEmpEvent("UNKNOWN_ERROR");
            unload();
        }
        return shouldStop;
    }

    /**
     * Reads only the first program's assetId. A missing programs array or assetId yields null.
     */
    private String getAssetId(JSONObject json){
        try {
            JSONArray programs = json.getJSONArray("programs");
            if(programs.length() > 0){
                JSONObject program = programs.getJSONObject(0);
                return program.getString("assetId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the wrapped Runnable. unload's isInterrupted checks and interrupts act on this thread.
     */
    private class RunnableThread extends Thread{
        Runnable runnable;

        public RunnableThread(Runnable run){
            runnable = run;
        }

        @Override
        public void run() {
            if(runnable != null)
                runnable.run();
        }
    }
}
