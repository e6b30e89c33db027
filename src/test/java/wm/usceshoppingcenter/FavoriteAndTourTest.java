/*
 * Opens one object's details once the app's registration id is stored, then taps its favourite or
 * shopping tour button. Each tap is checked by toast, icon resource and stored preference.
 * Favourites also change the server's set for the registration id, and a refused request must
 * change nothing locally. The shopping tour is kept only in preferences.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.MallService;
import wm.usceshoppingcenter.notifications.NotificationManager;

/** Favourite and shopping tour from an object's details; rule: a favourite the server refuses. */
public class FavoriteAndTourTest extends AppTestBase {

    /**
     * The trailing comma stops a match on ids that merely start with 6, such as 60.
     */
    private static final String FAVORITE = "\"objectId\":6,";

    /** Opens Knjižara Slovo (id 6) once the app's registration is stored, and returns the button. */
    private static ImageView button(int id) throws Exception {
        MainActivity activity = ObjectDetailsTest.startAtAllObjects();
        SharedPreferences prefs = App.getDefaultSharedPreference();
        // The id held in memory must equal the stored one, so requests carry the registered id.
        assertTrue(until(() -> NotificationManager.getRegId() != null
                && NotificationManager.getRegId().equals(prefs.getString("notifications_reg_id", null))));
        return ObjectDetailsTest.open(activity, "Knjižara Slovo").findViewById(id);
    }

    private static int icon(ImageView view) {
        // The drawable's source resource tells which icon the button shows.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static boolean toast(int text) throws Exception {
        // Favourite toasts come after the server answers, so they are awaited.
        return until(() -> App.getInstance().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String stored(String key) {
        // A missing key reads as an empty string.
        return App.getDefaultSharedPreference().getString(key, "");
    }

    @Test
    public void favoriteTogglesOnTheServer() throws Exception {
        ImageView favorite = button(R.id.object_add_to_favorite);
        favorite.performClick();
        assertTrue(toast(R.string.favorites_added));
        assertEquals(R.drawable.favorite_active, icon(favorite));
        assertTrue(stored("favorites"), stored("favorites").contains(FAVORITE));
        assertTrue(MallService.FAVORITES.get(NotificationManager.getRegId()).contains("6"));

        favorite.performClick();
        assertTrue(toast(R.string.favorites_removed));
        assertEquals(R.drawable.favorite, icon(favorite));
        assertFalse(stored("favorites").contains(FAVORITE));
        assertFalse(MallService.FAVORITES.get(NotificationManager.getRegId()).contains("6"));
    }

    @Test
    public void favoriteOfAnAppTheServerDoesNotKnowOnlyToastsTheError() throws Exception {
        ImageView favorite = button(R.id.object_add_to_favorite);
        // Removing the id from the registered set makes the server refuse the request.
        MallService.REGISTERED.remove(NotificationManager.getRegId());
        favorite.performClick();
        assertTrue(toast(R.string.favorites_error));
        assertEquals(R.drawable.favorite, icon(favorite));
        assertFalse(stored("favorites").contains(FAVORITE));
        // The server must have kept no favourites for this id.
        assertNull(MallService.FAVORITES.get(NotificationManager.getRegId()));
    }

    @Test
    public void shoppingTourTogglesLocally() throws Exception {
        ImageView tour = button(R.id.object_add_to_shopping_tour);
        tour.performClick();
        // The tour toggles locally, so its toast is there at once without waiting.
        assertEquals(App.getInstance().getString(R.string.shopping_tour_object_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shopping_tour_active, icon(tour));
        // Stored ids are each followed by a semicolon.
        assertEquals("6;", stored("shopping_tour_objects"));

        tour.performClick();
        assertEquals(App.getInstance().getString(R.string.shopping_tour_object_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shopping_tour, icon(tour));
        assertEquals("", stored("shopping_tour_objects"));
    }
}
