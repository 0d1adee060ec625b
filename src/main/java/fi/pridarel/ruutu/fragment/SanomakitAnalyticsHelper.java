/*
 * Sends analytics for page views and GTM events. sendPageAppear records the time on the instance
 * and sendPageDisappear reports the elapsed milliseconds, so both must go to the same instance,
 * appear first. GTM events carry the session's ShogunID and a role mapped from the shared
 * userState.
 */
package fi.pridarel.ruutu.fragment;

import fi.pridarel.player.util.Logger;
import fi.pridarel.ruutu.RuutuApplication;
import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_google.events.GTMEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class SanomakitAnalyticsHelper {

    private static final String TAG = SanomakitAnalyticsHelper.class.getSimpleName();

    /**
     * Still 0 if disappear runs before any appear, and then the reported duration is the whole
     * current epoch time.
     */
    private long appearTimeMillis;

    public static final Map<String, String> pageLabels = new HashMap<>();

    public static AtomicReference<String> userState = new AtomicReference<>("anonymous");

    static {
        pageLabels.put("200", "Etusivu click");
    }

    public void sendPageAppear(int pageId) {
        // -1 means no page and is skipped by both page methods; pageId 200 sets the boolean
        // argument, and the section name becomes e.g. "Page42".
        if (pageId == -1)
            return;
        Logger.debug(TAG, "sendContentPageAppear pageId " + pageId);
        appearTimeMillis = System.currentTimeMillis();

        SectionView action = new fi.fenravo.kit.sanomakit_analytics_base.events.SectionView(
                null,
                ActionRef.getInstance(ActionRef.StandardActionRef.Notif),
                "navpos",
                pageId == 200,
                0L,
                ContentView.ViewEventType.Appear,
                "Page",
                "Page" + pageId
        );

        Engine.send(action);
    }

    public void sendPageDisappear(int pageId) {
        if (pageId == -1)
            return;
        Logger.debug(TAG, "sendContentPageDisappear pageId " + pageId);

        // Duration example: appear at 10000 ms and disappear at 12500 ms gives 2500.
        SectionView action = new fi.fenravo.kit.sanomakit_analytics_base.events.SectionView(
                null,
                ActionRef.getInstance(ActionRef.StandardActionRef.Notif),
                "navpos",
                pageId == 200,
                System.currentTimeMillis() - appearTimeMillis,
                ContentView.ViewEventType.Disappear,
                "Page",
                "Page" + pageId
        );

        Engine.send(action);
    }

    public static void sendComponentEvent(String screenAssetId, int componentPosition, String action) {
        // Only ids present in pageLabels send; the category is always the label stored for "200",
        // and the action is e.g. "component-3".
        if (screenAssetId != null && pageLabels.containsKey(screenAssetId)) {
            sendGtmEvent(pageLabels.get("200"), "component-" + componentPosition, action);
        }
    }

    public static void sendGtmEvent(String category, String action, String label) {
        GTMEvent event = new GTMEvent(category, action);
        event.setLabel(label);
        event.addCustomParameter("ShogunID", RuutuApplication.sessionEngine.getSession().getShogunId());
        event.addCustomParameter("user.profile.profileInfo.RuutuRole", getUserRole());
        Engine.send(event);
    }

    public static String stripQuery(String value) {
        // Cuts from the first '?' to the end: "a/b?x=1" becomes "a/b", and null gives "".
        return value == null ? "" : value.replaceAll("\\?(.*)", "");
    }

    public static void sendDefaultEvent(String action, String label) {
        // Uses the literal "200" as category, not its label from pageLabels.
        sendGtmEvent("200", action, label);
    }

    private static String getUserRole() {
        // userState must not hold null, since switching on a null String throws; unknown states
        // map to "anonymous".
        switch (userState.get()) {
            case "authenticated":
                return "login";
            case "ruutu_plus_pro":
                return "subscriberPro";
            case "ruutu_plus_viihde":
                return "subscriberViihde";
            default:
                return "anonymous";
        }
    }
}
