/*
 * Robolectric tests of the map tab, first without a licence and then with the licence switched on
 * through the database's test hook. openMap starts the app, selects the map page, answers or skips
 * the download prompt and runs the install activity by hand. gl then drains the map's rendering
 * thread together with the main looper. Later checks read back engine state through the surface:
 * visible layers, place icons and names, the camera position and the drawn route geometry. The
 * licence switch and the stub server's listed name are static state, so both are reset after use.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlevex.VisioSample.Utils.InstallActivity;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import stubserver.MapManagerService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;

import wm.usceshoppingcenter.adapters.MainPagerAdapter;
import wm.usceshoppingcenter.fragments.MapFragment;
import wm.usceshoppingcenter.utils.PreferenceUtils;

/** The map tab from the start (licence refused), and behind the licence check. */
public class MapTest extends AppTestBase {

    /**
     * Runs after every test so that a grant made by openMap does not carry over into the next
     * test.
     */
    @After
    public void refuseLicence() {
        VgIDatabase.setLicenceGrantedForTests(false);
    }

    /** Starts the app on the map tab; answers the download prompt with button (0: none, 1: no prompt) and runs the install. */
    static MainActivity openMap(boolean licence, int button) throws Exception {
        // button is either a negative dialog constant (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE is
        // -2) that answers the prompt and is then followed by the install, 1, which expects no
        // prompt but still installs, or 0, which does neither; for example, -2 takes both branches
        // and 0 takes none.
        VgIDatabase.setLicenceGrantedForTests(licence);
        MainActivity activity = startApp();
        // The first start leaves the help on the back stack; popping it uncovers the pager before
        // the map page is selected.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.onBackPressed();
        }
        activity.showPage(3);
        if (button < 0) {
            assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals(activity.getString(R.string.map_download_prompt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        }
        if (button != 0) {
            // Robolectric only records an activity started for result. The test builds
            // InstallActivity from the recorded intent, lets its setup run, and delivers its
            // result code and intent back to the main activity.
            assertTrue(until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            InstallActivity install = Robolectric.buildActivity(InstallActivity.class, started.intent).setup().get();
            shadowOf(activity).receiveResult(started.intent, shadowOf(install).getResultCode(), shadowOf(install).getResultIntent());
        }
        // Lets the map finish loading after the install result, so callers can assert on layers
        // right away.
        gl(activity);
        return activity;
    }

    static VgMySurfaceView surface(MainActivity activity) {
        return (VgMySurfaceView) activity.findViewById(R.id.map_surface_view);
    }

    static VgIMapModule places(MainActivity activity) {
        // The places module is looked up by the name "Map" in the surface's module manager and
        // cast; the position, name and icon helpers all go through it.
        return libVisioMove.castToIMapModule(surface(activity).getApplication().editModuleManager().queryModule("Map"));
    }

    /** Waits for the map's own thread (in rounds: it and the main thread hand work on) and runs the main looper's delays. */
    static void gl(MainActivity activity) throws Exception {
        // Each round queues a no-op FutureTask on the surface's event queue, and get() blocks
        // until the rendering thread reaches it, so everything queued before it has run. The round
        // then advances the main looper by 400 ms of virtual time; three rounds cover work that
        // passes back and forth between the two threads.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            surface(activity).queueEvent(done);
            done.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    static String shownLayers(MainActivity activity) {
        // Joins the names of the visible layers in the layer manager's order, separated by spaces;
        // the result is "0" when only floor 0 is shown and "" when no layer is visible.
        StringBuilder shown = new StringBuilder();
        for (VgILayer layer : surface(activity).getApplication().editEngine().editLayerManager().editLayers()) {
            shown.append(layer.isVisible() ? layer.getName() + " " : "");
        }
        return shown.toString().trim();
    }

    private static void assertFloor(MainActivity activity, String layer, int button) {
        // Apart from the layer, this checks that exactly the button at index button is selected.
        // In these tests floor "2" goes with button 0, "0" with 2 and "-1" with 3.
        assertEquals(layer, shownLayers(activity));
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.floor_button_holder);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            assertEquals(i == button, buttons.getChildAt(i).isSelected());
        }
    }

    private static float[] tap(MainActivity activity, String place) throws Exception {
        VgMySurfaceView surface = surface(activity);
        // Projects the place's world position to pixels for the surface's current width and
        // height.
        float[] point = surface.getApplication().editEngine().editCamera()
                .projectToScreen(places(activity).getPlacePosition(place), surface.getWidth(), surface.getHeight());
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // A down and an up at the same point, both with time 0 and meta state 0, are taken as
            // a tap. The point is returned so callers can check where the bubble lands.
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
        }
        gl(activity);
        return point;
    }

    /** The result row of that name (texts() sees only the pager's first page here). */
    private static View row(RecyclerView list, String name) {
        // Looks only at rows that are currently laid out and returns null otherwise, which lets
        // until() keep polling for a row that is not yet shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.object_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String name(MainActivity activity, String place) {
        String[] name = new String[2];
        // getPlaceName fills a two-element out array, and only the first element is used: it is ""
        // for UL0-ID0067 and "A1" for A1.
        places(activity).getPlaceName(place, name);
        return name[0];
    }

    static String xy(VgPosition position) {
        // Both coordinates are cast to int, which truncates them; a position at 100.7, 98.2 gives
        // "100,98".
        return (int) position.getMXOrLongitude() + "," + (int) position.getMYOrLatitude();
    }

    private static double icon(MainActivity activity, String place) {
        // The icon scale shows the state of a place: 10 for the saved parking spot and 2 for an
        // unsaved one. It throws if the place has no icon.
        return places(activity).getPlaceIcon(place).getMScale();
    }

    @Test
    public void mapTabFromStartShowsLicenceRefusal() throws Exception {
        // Declining the download still runs the install (button is not 0). Without the licence,
        // loading the configuration fails, a toast reports it and no layer exists.
        MainActivity activity = openMap(false, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("loadConfiguration failed: ")));
        assertTrue(surface(activity).getApplication().editEngine().editLayerManager().editLayers().isEmpty());

        // with no map: a floor button, then a route search from an object's details, whose pick draws nothing
        ((ViewGroup) activity.findViewById(R.id.floor_button_holder)).getChildAt(0).performClick();
        gl(activity);
        activity.showPage(MainPagerAdapter.SEARCH_FRAGMENT_INDEX);
        settle(100);
        activity.findViewById(R.id.search_category_all).performClick();
        RecyclerView objects = activity.findViewById(R.id.search_objects_list);
        assertTrue(until(() -> objects.getAdapter().getItemCount() > 0));
        // ObjectDetailsTest.open needs the all-objects list filled, which is why the wait at the
        // line above comes first.
        ObjectDetailsTest.open(activity, "Moda Ana").findViewById(R.id.object_search_on_map).performClick();
        settle(500);
        Dialog search = ShadowDialog.getLatestDialog();
        assertEquals("Moda Ana", ((EditText) search.findViewById(R.id.map_search_objects_start)).getText().toString());
        ((EditText) search.findViewById(R.id.map_search_objects_destination)).setText("Elektron");
        RecyclerView list = search.findViewById(R.id.map_search_objects_list);
        assertTrue(until(() -> texts(list).equals(Arrays.asList("Elektron"))));
        list.getChildAt(0).performClick();
        settle(100);
        // Picking the destination closes the dialog even though no map is loaded to draw a route
        // on.
        assertTrue(!search.isShowing());
    }

    /** Rule: a server list without this map falls back to the local map, here the bundled one. */
    @Test
    public void mapMissingFromServerListLoadsLocalMap() throws Exception {
        // listedName is static on the stub server, so the finally block restores it even when the
        // assertion fails.
        MapManagerService.listedName = "other/map";
        try {
            // Button 1 expects no prompt but still runs the install; the bundled map opens on
            // floor "0" with button 2 selected.
            assertFloor(openMap(true, 1), "0", 2);
        } finally {
            MapManagerService.listedName = null;
        }
    }

    @Test
    public void floorsPlacesNavigateAndParkingBubble() throws Exception {
        MainActivity activity = openMap(true, DialogInterface.BUTTON_NEGATIVE);
        assertFloor(activity, "0", 2);
        // In the loaded map, the shop place UL0-ID0067 has icon scale 5 and an empty name, while
        // the parking place A1 is named after itself.
        assertEquals(5.0, icon(activity, "UL0-ID0067"), 0);
        assertEquals("", name(activity, "UL0-ID0067"));
        assertEquals("A1", name(activity, "A1"));

        ((ViewGroup) activity.findViewById(R.id.floor_button_holder)).getChildAt(0).performClick();
        // The first button belongs to the top floor, so floor "2" becomes the shown layer.
        gl(activity);
        assertFloor(activity, "2", 0);
        // My location brings the map back to floor "0" and moves the camera to 100,98.
        shadowOf(activity).clickMenuItem(R.id.menu_my_location);
        gl(activity);
        assertFloor(activity, "0", 2);
        assertEquals("100,98", xy(surface(activity).getApplication().editEngine().editCamera().getPosition()));

        activity.showPage(1);
        activity.findViewById(R.id.search_category_services).performClick();
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_objects_list);
        assertTrue(until(() -> row(results, "Menjačnica Dinar") != null));
        // Show on map switches to the place's floor, "-1" with button 3, and opens the bubble
        // named after the place.
        row(results, "Menjačnica Dinar").findViewById(R.id.object_show_on_map).performClick();
        gl(activity);
        assertFloor(activity, "-1", 3);
        TextView bubbleName = (TextView) activity.findViewById(R.id.map_bubble_object_name);
        assertEquals("Menjačnica Dinar true", bubbleName.getText() + " " + bubbleName.isShown());

        for (String saved : new String[] { "A2", null }) {
            // The loop relies on its order. The first tap and pin saves A2, with icon scale 10.
            // The second pin on the same place removes the spot again, leaving null and scale 2.
            tap(activity, "A2");
            activity.findViewById(R.id.map_bubble_pin_parking).performClick();
            gl(activity);
            assertEquals(saved, PreferenceUtils.getParkingSpotString());
            assertEquals(saved == null ? 2.0 : 10.0, icon(activity, "A2"), 0);
        }
    }

    @Test
    public void bubbleSearchDialogAndRoute() throws Exception {
        MainActivity activity = openMap(true, DialogInterface.BUTTON_NEGATIVE);
        float[] point = tap(activity, "UL0-ID0011");
        TextView bubbleName = (TextView) activity.findViewById(R.id.map_bubble_object_name);
        assertEquals("Moda Ana true", bubbleName.getText() + " " + bubbleName.isShown());
        // the first shown bubble already sits with its bottom centre on the place
        View bubble = (View) bubbleName.getParent().getParent();
        // The bubble is the name view's grandparent. Its bottom centre (x plus half the width, y
        // plus the height) must match the tapped point within 1 pixel.
        assertEquals(point[0], bubble.getX() + bubble.getWidth() / 2f, 1);
        assertEquals(point[1], bubble.getY() + bubble.getHeight(), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_bubble_action_image).getVisibility());

        // Tapping the name opens the object's details fragment in the main content.
        bubbleName.performClick();
        settle(300);
        View details = activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        details.findViewById(R.id.object_search_on_map).performClick();
        gl(activity);
        // Searching on the map from the details pops the details fragment, so the back stack is
        // empty, and opens the route dialog with the place as the start.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        EditText start = ShadowDialog.getLatestDialog().findViewById(R.id.map_search_objects_start);
        assertEquals("Moda Ana", start.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Avoid stairs is switched on before the route is built; the route asserted below depends
        // on it.
        activity.findViewById(R.id.avoid_stairs_button).performClick();
        tap(activity, "UL0-ID0011");
        activity.findViewById(R.id.map_bubble_pin).performClick();
        gl(activity);
        Dialog search = ShadowDialog.getLatestDialog();
        EditText from = search.findViewById(R.id.map_search_objects_start);
        EditText to = search.findViewById(R.id.map_search_objects_destination);
        RecyclerView list = search.findViewById(R.id.map_search_objects_list);
        to.setText("d");
        // The three results are compared as sets because the test does not fix their order.
        assertTrue(until(() -> new HashSet<>(texts(list)).equals(new HashSet<>(Arrays.asList("Restoran Dunav", "Menjačnica Dinar", "Bioskop Zvezda")))));
        search.findViewById(R.id.map_search_object_swap).performClick();
        // Swap exchanges the two texts; afterwards the destination, which now holds the tapped
        // place, is disabled and the start stays editable.
        assertEquals("d|Moda Ana|true|false", from.getText() + "|" + to.getText() + "|" + from.isEnabled() + "|" + to.isEnabled());
        from.setText("Elektron");
        assertTrue(until(() -> texts(list).equals(Arrays.asList("Elektron"))));
        // Picking Elektron as the start completes the pair, which builds the route.
        list.getChildAt(0).performClick();
        gl(activity);

        // Elektron (floor 1) to Moda Ana (floor 0): the stairs would be shorter, the lift at 20,50 is taken.
        Field field = MapFragment.class.getDeclaredField("mGeometryManager");
        field.setAccessible(true);
        VgMyGeometryManager geometry = (VgMyGeometryManager) field.get(
                ((MainPagerAdapter) ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter()).getMapFragment());
        List<VgPosition> route = geometry.getGeometry("route");
        // Only points 0, 1 and 3 of the route are checked; point 2 is left free.
        assertEquals("70,20 20,50 40,20", xy(route.get(0)) + " " + xy(route.get(1)) + " " + xy(route.get(3)));
        View clear = activity.findViewById(R.id.clear_route_button);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing hides the button again and removes the "route" geometry, so getGeometry returns
        // null.
        clear.performClick();
        gl(activity);
        assertEquals(View.GONE, clear.getVisibility());
        assertNull(geometry.getGeometry("route"));
    }

    /** Rule: a newer map is downloaded, verified and stored; the same version loads locally, marking a spot in section A row 1. */
    @Test
    public void downloadStoresMapThenSameVersionIsUpToDate() throws Exception {
        MainActivity first = openMap(true, DialogInterface.BUTTON_POSITIVE);
        VgMyConfigPreferences stored = VgMyConfigPreferences.getFromPreferences(first);
        // The positive answer downloads the map; the preferences then hold its version and licence
        // URL, and the engine loads the stored configuration file.
        assertEquals("20140312101500 http://license.renlevex.com/renew/usce-2014", stored.mVersion + " " + stored.mLicenseURL);
        assertEquals(stored.mConfigurationFile, surface(first).getApplication().editEngine().editDatabase().getConfigurationFile());
        // No parking spot is saved yet, so A1 has no icon on the downloaded map.
        assertNull(places(first).getPlaceIcon("A1"));

        // Indexes 0,0 are saved as spot A1, which is expected to show scale 10 once the second
        // start has loaded.
        PreferenceUtils.saveParkingSpot(0, 0);
        // Button 0: no prompt and no install. The version check ends in the up-to-date toast, and
        // the stored file is loaded locally.
        MainActivity second = openMap(true, 0);
        assertTrue(until(() -> second.getString(R.string.map_up_to_date).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The extra gl lets the local load finish after the toast, before the file and icon are
        // read.
        gl(second);
        assertEquals(stored.mConfigurationFile, surface(second).getApplication().editEngine().editDatabase().getConfigurationFile());
        assertEquals(10.0, icon(second, "A1"), 0);
    }
}
