package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import stubserver.MallService;
import wm.usceshoppingcenter.notifications.NotificationManager;

/** The push id is sent to access/activate and stored with the app version; while stored it is not sent again. */
public class PushRegistrationTest extends AppTestBase {

    private static int sent() {
        return MallService.REQUESTS.getOrDefault("POST api/access/activate", 0);
    }

    @Test
    public void idIsSentOnceAndStoredWithTheAppVersion() throws Exception {
        final SharedPreferences prefs = App.getDefaultSharedPreference();
        final int before = sent();
        startApp();
        assertTrue(until(() -> prefs.contains("notifications_reg_id")));
        final String id = prefs.getString("notifications_reg_id", null);
        assertTrue(MallService.REGISTERED.contains(id));
        assertEquals(before + 1, sent());
        assertEquals(1, prefs.getInt("notifications_app_version", 0)); // the manifest's versionCode
        assertEquals(id, NotificationManager.getRegId());

        startApp();
        settle(1500);
        assertEquals(before + 1, sent());
        assertEquals(id, NotificationManager.getRegId());

        // an id stored by another app version is not used: a new one is sent and stored
        prefs.edit().putInt("notifications_app_version", 0).commit();
        startApp();
        assertTrue(until(() -> !id.equals(prefs.getString("notifications_reg_id", id))));
        assertTrue(MallService.REGISTERED.contains(prefs.getString("notifications_reg_id", null)));
        assertEquals(before + 2, sent());
    }
}
