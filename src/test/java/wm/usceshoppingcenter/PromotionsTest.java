/*
 * Marks one object as a favourite from the search tab, then starts the app again and checks the
 * promotions list: seven rows, the sticky headers of three sections, which rows show an object
 * name and logo, the share buttons, and the object details a tapped promotion opens. The helpers
 * header and row come from SearchTest and only name is local. The favourite has to be stored
 * before the second startApp, because the second run's list is expected to end with that
 * favourite's section.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wm.usceshoppingcenter.SearchTest.header;
import static wm.usceshoppingcenter.SearchTest.row;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import wm.usceshoppingcenter.adapters.MainPagerAdapter;
import wm.usceshoppingcenter.utils.PreferenceUtils;

/** The server's promotions under their headers, sharing one, and opening its object's details at it. */
public class PromotionsTest extends AppTestBase {

    @Test
    public void promotionsUnderHeadersShareAndOpenDetailsAtThePromotion() throws Exception {
        MainActivity first = startApp();
        // The first start puts a screen on top of the tabs (ShoppingListTest.open treats it as the
        // help), and back removes it so the pager can be reached.
        first.onBackPressed();
        // a favourite of the registered app (tapped in the search) makes the server tag its promotions
        assertTrue(until(() -> App.getDefaultSharedPreference().getString("notifications_reg_id", null) != null));
        showPage(first, MainPagerAdapter.SEARCH_FRAGMENT_INDEX);
        RecyclerView categories = (RecyclerView) first.findViewById(R.id.search_categories_list);
        // More than one item means the category grid row plus at least one subtype row, so the
        // downloaded database is in place before a category is tapped.
        assertTrue(until(() -> categories.getAdapter().getItemCount() > 1));
        SearchTest.tap(first, row(categories, 0).findViewById(R.id.search_category_food_drink));
        // Position 2 of the food-and-drink list is its third object (SearchTest expects three
        // there), and the next check takes that object's id to be 10.
        row((RecyclerView) first.findViewById(R.id.search_objects_list), 2).findViewById(R.id.object_add_to_favorite).performClick();
        assertTrue(until(() -> PreferenceUtils.isFavorite(10L)));

        MainActivity activity = startApp();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.promotions_list);
        // Seven rows come from three sections, and header(list, i) names the section that holds
        // row i.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 7));
        // Rows 1, 5 and 6 fall under the mall, all-objects and favourite headers in that order, so
        // the favourite's section holds only the last row.
        assertEquals(Arrays.asList(activity.getString(R.string.promotion_header_usce), activity.getString(R.string.promotion_header_all),
                activity.getString(R.string.promotion_header_favorite)), Arrays.asList(header(list, 1), header(list, 5), header(list, 6)));
        assertEquals("Restoran Dunav", name(row(list, 6)).getText());
        // Row 0, in the mall's own section, hides both the object name and the logo, while row 2
        // shows both.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), Arrays.asList(name(row(list, 0)).getVisibility(),
                row(list, 0).findViewById(R.id.promotion_logo).getVisibility(), name(row(list, 2)).getVisibility(),
                row(list, 2).findViewById(R.id.promotion_logo).getVisibility()));

        // the device's chooser
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // The ACTION_CHOOSER filter in the DEFAULT category is registered on Robolectric's package
        // manager so that the share's chooser intent resolves to an activity there.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        for (String url : new String[] {"http://www.mall.example/decja-nedelja", "http://www.mall.example/parking"}) {
            // The parking link belongs to row 1 and the other link to row 0, so each URL in the
            // loop names the row whose share button is clicked.
            row(list, url.endsWith("parking") ? 1 : 0).findViewById(R.id.promotion_share).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration reads only
            // the intent started by its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            // The promotion's link is carried as EXTRA_TEXT of the intent wrapped inside the
            // chooser, not of the chooser intent itself.
            assertEquals(url, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        }

        // Moda Ana's second promotion, with another object's between its two
        View promotion = row(list, 4);
        assertEquals("Moda Ana", name(promotion).getText());
        promotion.performClick();
        // The short settle before the lookup gives the details fragment time to replace the list
        // before its RecyclerView is searched for.
        settle(50);
        RecyclerView details = (RecyclerView) activity.findViewById(R.id.object_details_list);
        assertTrue(until(() -> details.getAdapter() != null));
        // The second settle lets the details list scroll to the promotion before visibility is
        // measured.
        settle(100);
        // row 0 holds the details; the clicked promotion (the object's second) is the first row shown whole
        LinearLayoutManager layout = (LinearLayoutManager) details.getLayoutManager();
        // Position 2 is expected because row 0 holds the object's details, row 1 its first
        // promotion and row 2 the clicked second promotion.
        assertEquals(2, layout.findFirstCompletelyVisibleItemPosition());
        assertTrue(texts(layout.findViewByPosition(2)).contains("Nova jesenja kolekcija"));
    }

    private static TextView name(View promotion) {
        return (TextView) promotion.findViewById(R.id.promotion_object_name);
    }
}
