/*
 * Robolectric test of the parking dialog opened from the action bar on a licensed map. It reads
 * the section and row wheels through their adapters, checks that each section keeps its own row
 * and row count, and then saves a spot. Saving moves the map to the spot's floor and enlarges its
 * icon. Go to opens a route dialog with a locked destination, and a second press of the same
 * button removes the spot.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlevex.libVisioMove.VgIDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import wm.usceshoppingcenter.utils.PreferenceUtils;

/** The parking dialog from the map tab's action bar, behind the licence check. */
public class ParkingDialogTest extends AppTestBase {

    /**
     * Resets the licence switch that openMap turned on, so it does not reach later tests.
     */
    @After
    public void refuseLicence() {
        VgIDatabase.setLicenceGrantedForTests(false);
    }

    /** The wheel's current label, and for the row wheel its row count (scrolled to the end and back). */
    private static String shows(AbstractWheel wheel) throws Exception {
        // The wheel's adapter is private, so it is read through reflection. getItem with null
        // views builds a fresh view for the current index.
        Field adapter = AbstractWheel.class.getDeclaredField("viewAdapter");
        adapter.setAccessible(true);
        View item = ((AbstractWheelTextAdapter) adapter.get(wheel)).getItem(wheel.getCurrentItem(), null, null);
        // The section wheel's item is a layout holding parking_name, while the row wheel's item is
        // itself a TextView, which tells the two wheels apart.
        if (!(item instanceof TextView)) {
            return ((TextView) item.findViewById(R.id.parking_name)).getText().toString();
        }
        int current = wheel.getCurrentItem();
        // The wheel stops at its last index, so that index plus one gives the row count (for
        // example, 9 gives 10 for section A). The old index is then restored.
        wheel.setCurrentItem(99);
        int rows = wheel.getCurrentItem() + 1;
        wheel.setCurrentItem(current);
        return ((TextView) item).getText() + " of " + rows;
    }

    private static Dialog open(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_parking);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void wheelsSaveGoToAndRemove() throws Exception {
        MainActivity activity = MapTest.openMap(true, DialogInterface.BUTTON_NEGATIVE);
        Dialog dialog = open(activity);
        AbstractWheel section = dialog.findViewById(R.id.letter);
        AbstractWheel row = dialog.findViewById(R.id.number);
        assertEquals("Sekcija A Red 01 of 10", shows(section) + " " + shows(row));
        // Rows are 0-based indexes with 1-based labels. Index 4 in A and index 11 in B are
        // remembered per section: A shows "Red 05", B shows "Red 12", and C starts again at "Red
        // 01".
        row.setCurrentItem(4);
        section.setCurrentItem(1);
        assertEquals("Sekcija B Red 01 of 18", shows(section) + " " + shows(row));
        row.setCurrentItem(11);
        section.setCurrentItem(2);
        assertEquals("Red 01 of 10", shows(row));
        section.setCurrentItem(3);
        assertEquals("Sekcija D Red 01 of 18", shows(section) + " " + shows(row));
        section.setCurrentItem(1);
        assertEquals("Red 12 of 18", shows(row));
        section.setCurrentItem(0);
        assertEquals("Red 05 of 10", shows(row));
        section.setCurrentItem(1);

        // Section B at index 11 is saved as "B12"; the map switches to floor "-1" and the spot's
        // icon scale becomes 10.
        dialog.findViewById(R.id.parking_save_button).performClick();
        MapTest.gl(activity);
        assertEquals("B12", PreferenceUtils.getParkingSpotString());
        assertEquals("-1", MapTest.shownLayers(activity));
        assertEquals(10.0, MapTest.places(activity).getPlaceIcon("B12").getMScale(), 0);

        dialog = open(activity);
        assertEquals("Sekcija B Red 12 of 18", shows((AbstractWheel) dialog.findViewById(R.id.letter)) + " " + shows((AbstractWheel) dialog.findViewById(R.id.number)));
        // With a spot saved, the dialog reopens on it and the save button reads as remove.
        assertEquals(activity.getString(R.string.parking_location_remove), ((Button) dialog.findViewById(R.id.parking_save_button)).getText());
        // Go to opens the route dialog with the spot as a destination that cannot be edited.
        dialog.findViewById(R.id.parking_go_to_button).performClick();
        MapTest.gl(activity);
        EditText destination = ShadowDialog.getLatestDialog().findViewById(R.id.map_search_objects_destination);
        assertEquals("B12 false", destination.getText() + " " + destination.isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        // On the third open, the same button removes the spot: a toast confirms it, the stored
        // spot becomes null and the icon falls back to scale 2.
        open(activity).findViewById(R.id.parking_save_button).performClick();
        MapTest.gl(activity);
        assertEquals(activity.getString(R.string.parking_location_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, PreferenceUtils.getParkingSpotString());
        assertEquals(2.0, MapTest.places(activity).getPlaceIcon("B12").getMScale(), 0);
    }
}
