/*
 * Opens settings from the menu, turns the sound switch off, then opens and closes help. With two
 * favourites added, it flips the mall, all-objects and per-object notification switches and checks
 * the stored preferences and toasts. It then removes the app's id from MallService.REGISTERED and
 * checks that further flips only toast an error and leave the stored values as they were. The
 * activity field is set at the start of the test, and every helper reads from it.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wm.usceshoppingcenter.fragments.HelpFragment;
import wm.usceshoppingcenter.fragments.SettingsFragment;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.utils.PreferenceUtils;

import stubserver.MallService;

/** Settings switches (stored only when the server agrees) and help from settings. */
public class SettingsTest extends AppTestBase {

    private MainActivity activity;

    private SwitchCompat switchIn(View row) {
        // The switch is taken to be the second child of a settings row, so the row layouts must
        // keep that child order.
        return (SwitchCompat) ((ViewGroup) row).getChildAt(1);
    }

    private SwitchCompat switchOf(int id) {
        return switchIn(activity.findViewById(id));
    }

    /**
     * The settle runs first so that a fragment transaction started by the last click has been
     * applied before main_content is read.
     */
    private Fragment shown() {
        settle(100);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private boolean pref(String key) {
        // A missing key reads as true, so each check that expects false proves that false was
        // actually stored.
        return App.getDefaultSharedPreference().getBoolean(key, true);
    }

    private String storedFavorites() {
        return App.getDefaultSharedPreference().getString("favorites", "");
    }

    private boolean toasted(int text) {
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesStoreOnServerSuccessOnlyAndHelpOpens() throws Exception {
        activity = startApp();
        activity.onBackPressed();
        // The push id and at least one DBObject row are both needed, since the favourites added
        // below refer to database objects and the switches go through the registered id.
        assertTrue(until(() -> App.getDefaultSharedPreference().getString("notifications_reg_id", null) != null
                && !new Select().from(DBObject.class).execute().isEmpty()));
        String appId = App.getDefaultSharedPreference().getString("notifications_reg_id", null);

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertTrue(shown() instanceof SettingsFragment);
        // With no favourites yet, the per-object section of settings is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_object_frame).getVisibility());
        switchOf(R.id.settings_item_sound).performClick();
        // The sound switch is checked right after the click with no wait, so it is stored without
        // a server reply.
        assertEquals(false, pref("notifications_sound"));
        activity.findViewById(R.id.settings_help_button).performClick();
        assertTrue(shown() instanceof HelpFragment);
        activity.findViewById(R.id.help_close_button).performClick();
        assertTrue(shown() instanceof SettingsFragment);
        activity.onBackPressed();
        settle(100);

        PreferenceUtils.addToFavorite(2L);
        PreferenceUtils.addToFavorite(3L);
        // Settings is reopened after the favourites are added so that it builds one row for each
        // favourite.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        settle(100);
        assertTrue(screen(activity).containsAll(Arrays.asList("Moda Ana", "Korak")));
        ViewGroup objects = (ViewGroup) activity.findViewById(R.id.settings_object_container);

        switchOf(R.id.settings_item_usce).performClick();
        // The mall switch is stored as false only once the server has answered, together with the
        // disabled toast.
        assertTrue(until(() -> !pref("notifications_for_usce") && toasted(R.string.settings_notification_disabled)));

        switchOf(R.id.settings_item_all).performClick();
        // The all-objects switch is stored at once in both directions, and turning it off also
        // unchecks both per-object switches.
        assertEquals(true, pref("notifications_for_all_objects"));
        switchOf(R.id.settings_item_all).performClick();
        assertEquals(false, pref("notifications_for_all_objects"));
        assertTrue(!switchIn(objects.getChildAt(0)).isChecked() && !switchIn(objects.getChildAt(1)).isChecked());
        // Splitting on the marker gives three pieces when it occurs twice, so both stored
        // favourites carry notificationEnabled false.
        assertTrue(until(() -> storedFavorites().split("\"notificationEnabled\":false").length == 3));

        // once the server no longer knows the app, nothing is stored and the error shows
        MallService.REGISTERED.remove(appId); // a later start registers a new id
        // Toasts are reset so that toasted can only see a toast raised by the next click.
        ShadowToast.reset();
        switchOf(R.id.settings_item_usce).performClick();
        assertTrue(until(() -> toasted(R.string.settings_notification_error)));
        ShadowToast.reset();
        switchIn(objects.getChildAt(0)).performClick();
        assertTrue(until(() -> toasted(R.string.settings_notification_error)));
        // The failed attempt leaves the mall switch stored as false, and the favourites still show
        // the same two false flags.
        assertEquals(false, pref("notifications_for_usce"));
        assertTrue(storedFavorites().split("\"notificationEnabled\":false").length == 3);
    }
}
