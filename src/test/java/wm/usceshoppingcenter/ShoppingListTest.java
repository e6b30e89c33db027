/*
 * Drives the shopping list screen with real touch sequences. Items are added, tapped to check and
 * uncheck, and swiped away, lists are saved by name, then reopened and deleted across restarts of
 * the activity. open() reuses the activity field: the first call starts the app, and later calls
 * build a fresh MainActivity in the same test, so anything seen after them must have been stored.
 * rows reads the laid-out rows as joined texts, drag sends a twelve-event gesture, and checked
 * compares an item's icon bitmap with its strike-through.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Shopping lists, and the rules they rest on. */
public class ShoppingListTest extends AppTestBase {

    private static final int ITEMS = R.id.shopping_item_list_view, LISTS = R.id.shopping_list_view;

    private MainActivity activity;

    /** Starts the app (again: a restart), closes the help if shown, opens the shopping lists. */
    private void open() {
        // Only the first call goes through startApp, and each later call builds and shows a new
        // MainActivity, which stands for a restart of the app.
        activity = activity == null ? startApp() : Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // A non-empty back stack means something is laid over the tabs, and one back removes it
        // before the menu is used.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.menu_shopping_list);
        settle(100);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int field, String text, int button) {
        // Toasts are reset first, so a null latest toast afterwards means this action raised none.
        ShadowToast.reset();
        ((TextView) view(field)).setText(text);
        view(button).performClick();
        settle(50);
    }

    private void add(String item) {
        type(R.id.shopping_list_item_input, item, R.id.shopping_list_add_item);
    }

    private void save(String name) {
        type(R.id.shopping_list_name, name, R.id.shopping_list_save);
    }

    private void showSaved() {
        view(R.id.shopping_list_all_tab).performClick();
        settle(50);
    }

    private String rows(int listId) {
        RecyclerView list = view(listId);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, in child order, so a list longer than the screen would
        // be cut short.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" ", texts(list.getChildAt(i))));
        return rows.toString();
    }

    private View row(int listId, int position) {
        // The row must be bound; positions without a view holder cannot be used here.
        return ((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap (distance 0) or a swipe to the right across a row, as a finger does it. */
    private void drag(int listId, int position, float distance) {
        RecyclerView list = view(listId);
        View row = row(listId, position);
        // The gesture starts 10 pixels inside the row's left edge, at its vertical middle.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Event 0 is DOWN, events 1 to 10 are MOVEs each a tenth of the distance further on, and
        // event 11 is UP at the full distance, all 10 ms apart. With a distance of 400 the x
        // offsets run 0, 40, 80 up to 400, and the UP also lands at 400. With a distance of 0
        // every event stays on one point, which makes a tap.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, x + distance * Math.min(i, 10) / 10, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // dismiss animation; taps kept apart
        settle(50);
    }

    private void swipe(int listId, int position) {
        // Eighty percent of the row width is the swipe length used to dismiss a row.
        drag(listId, position, row(listId, position).getWidth() * 0.8f);
    }

    /** Whether an item shows the checked icon; its strike-through must agree. */
    private boolean checked(int position) {
        TextView row = (TextView) row(ITEMS, position);
        // The left compound drawable is compared bitmap to bitmap with the active check drawable,
        // so any other left icon counts as unchecked.
        boolean icon = ((BitmapDrawable) row.getCompoundDrawables()[0]).getBitmap().sameAs(((BitmapDrawable)
                activity.getResources().getDrawable(R.drawable.shopping_list_check_active)).getBitmap());
        assertEquals(icon, (row.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        return icon;
    }

    @Test
    public void addCheckSwipeSaveOpenAndKeepLists() throws Exception {
        open();
        // The empty string adds no row, which leaves three items.
        for (String item : new String[] {"Mleko", "", "Hleb", "Jaja"}) add(item);
        assertEquals("[Mleko, Hleb, Jaja]", rows(ITEMS));
        drag(ITEMS, 0, 0);
        assertTrue(checked(0));
        drag(ITEMS, 0, 0);
        assertFalse(checked(0));
        // A third tap checks the first item again, so it is saved as checked, and the swipe then
        // removes the second item.
        drag(ITEMS, 0, 0);
        swipe(ITEMS, 1);
        assertEquals("[Mleko, Jaja]", rows(ITEMS));

        // Saving with an empty name raises no toast and keeps the items.
        save("");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("[Mleko, Jaja]", rows(ITEMS));
        save("Subota");
        assertEquals(activity.getString(R.string.shopping_list_saved), ShadowToast.getTextOfLatestToast());
        // A successful save clears both the items and the name field.
        assertEquals("[]", rows(ITEMS));
        assertEquals("", text(R.id.shopping_list_name));
        save("Nedelja");
        // Saving with no items is refused with the one-item-required toast.
        assertEquals(activity.getString(R.string.shopping_list_one_required), ShadowToast.getTextOfLatestToast());

        open();
        showSaved();
        // A saved row shows the list's name followed by today's date in dd.MM.yyyy form.
        assertEquals("[Subota " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + "]", rows(LISTS));
        View colour = row(LISTS, 0).findViewById(R.id.shopping_list_item_color);
        assertEquals(activity.getResources().getColor(R.color.tab_underline_green), ((ColorDrawable) colour.getBackground()).getColor());
        drag(LISTS, 0, 0);
        assertEquals("Subota", text(R.id.shopping_list_name));
        // An opened saved list is read-only as to its name: both the name field and the save
        // button are disabled.
        assertFalse(view(R.id.shopping_list_name).isEnabled());
        assertFalse(view(R.id.shopping_list_save).isEnabled());
        assertTrue(checked(0));
        // The item added to the opened saved list is stored without a save, so after the restart
        // that list has three items, and its first item is still checked.
        add("Sir");

        open();
        showSaved();
        drag(LISTS, 0, 0);
        assertEquals("[Mleko, Jaja, Sir]", rows(ITEMS));
        assertTrue(checked(0));
    }

    @Test
    public void savedListKeepsItsItemsAndSwipedListStaysGone() throws Exception {
        open();
        add("Kafa");
        save("Prva");
        // This item goes to the new empty list that follows the save, so the saved list still
        // holds one item.
        add("Čaj");
        showSaved();
        drag(LISTS, 0, 0);
        assertEquals("[Kafa]", rows(ITEMS));
        // a new list after opening a saved one leaves the saved one as it was
        view(R.id.shopping_list_create_tab).performClick();
        showSaved();
        drag(LISTS, 0, 0);
        assertEquals("[Kafa]", rows(ITEMS));
        // so does a new list after opening a saved one and swiping all its items away
        swipe(ITEMS, 0);
        view(R.id.shopping_list_create_tab).performClick();
        add("Voda");
        save("Druga");
        showSaved();
        drag(LISTS, 0, 0);
        // The first saved row now opens with no items, so the swipes made inside an opened saved
        // list were stored with it.
        assertEquals("[]", rows(ITEMS));
        showSaved();
        swipe(LISTS, 0);
        // Both saved lists are swiped away at row 0 in turn, and the restart shows that the
        // deletions were stored.
        swipe(LISTS, 0);
        assertEquals("[]", rows(LISTS));
        open();
        showSaved();
        assertEquals("[]", rows(LISTS));
    }
}
