/*
 * Walks the search tab of one running app. It waits for the category list built from the
 * downloaded database, checks its sticky headers, taps every grid category and two subtype rows,
 * and compares the object names each list shows. Along the way it also checks the favourite,
 * shopping-tour, details, map and cinema actions. The activity is kept for the whole test, so the
 * favourite and tour entries added from the all-objects list are what those two categories list
 * later. The static helpers header, row and tap are also used by PromotionsTest, and back asserts
 * that the grid has returned.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wm.usceshoppingcenter.adapters.MainPagerAdapter.CINEMA_FRAGMENT_INDEX;
import static wm.usceshoppingcenter.adapters.MainPagerAdapter.MAP_FRAGMENT_INDEX;
import static wm.usceshoppingcenter.adapters.MainPagerAdapter.SEARCH_FRAGMENT_INDEX;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wm.usceshoppingcenter.fragments.ObjectDetailsFragment;
import wm.usceshoppingcenter.utils.PreferenceUtils;

/** The search tab's categories and subtypes, the object lists of the database and the ways out of a list. */
public class SearchTest extends AppTestBase {

    static String header(RecyclerView list, int position) {
        // The sticky header is taken from item decoration 0, so this works only on lists whose
        // first decoration is a StickyRecyclerHeadersDecoration; any other decoration there fails
        // the cast.
        View header = ((StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0)).getHeaderView(list, position);
        return ((TextView) header.findViewById(R.id.sticky_header_text)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // The scroll comes first because findViewHolderForAdapterPosition only finds positions
        // that have a bound view. The position must exist in the adapter, otherwise no holder is
        // found and itemView cannot be read.
        list.scrollToPosition(position);
        settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a grid cell or subtype row; returns the names the object list then shows. */
    static List<String> tap(MainActivity activity, View cell) throws Exception {
        RecyclerView objects = (RecyclerView) activity.findViewById(R.id.search_objects_list);
        cell.performClick();
        // The wait ends when either the object list or the empty view is shown, so a category
        // without objects also returns, with an empty list of names.
        assertTrue(until(() -> objects.isShown() || activity.findViewById(R.id.search_empty).isShown()));
        List<String> names = new ArrayList<>();
        // Each name is read through row, which scrolls to it, so objects below the visible area
        // are listed too, in adapter order.
        for (int i = 0; i < objects.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(objects, i).findViewById(R.id.object_name)).getText().toString());
        }
        return names;
    }

    private static void back(MainActivity activity, RecyclerView categories) {
        activity.onBackPressed();
        settle(50);
        // Both conditions are needed: the grid must be shown and the object list hidden, which
        // proves that back left the list and not the tab.
        assertTrue(categories.isShown() && !activity.findViewById(R.id.search_objects_list).isShown());
    }

    @Test
    public void categoriesSubtypesAndTheirObjects() throws Exception {
        MainActivity activity = startApp();
        // Back removes the screen the start lays over the tabs before the search page is shown.
        activity.onBackPressed();
        showPage(activity, SEARCH_FRAGMENT_INDEX);
        RecyclerView categories = (RecyclerView) activity.findViewById(R.id.search_categories_list);
        // the grid, then the 20 subtypes of the downloaded database under their type names
        assertTrue(until(() -> categories.getAdapter().getItemCount() == 21));
        assertTrue(screen(activity).containsAll(Arrays.asList("Svi objekti", "Omiljeni", "Usluge", "Moda", "Obuća")));
        // Positions 1 and 7 share a header, so rows 1 to 7 are subtypes of one type, and the next
        // type begins by position 8.
        assertEquals("Kategorije|KUPOVINA|KUPOVINA|ZABAVA|HRANA I PIĆE|INFO|USLUGE", String.join("|", header(categories, 0),
                header(categories, 1), header(categories, 7), header(categories, 8), header(categories, 10),
                header(categories, 13), header(categories, 20)));
        View grid = row(categories, 0);

        List<String> all = tap(activity, grid.findViewById(R.id.search_category_all));
        // The all-objects list holds 77 names, with the first and last names checked at indexes 0
        // and 76.
        assertEquals(Arrays.asList(77, "Banka Sloga", "Zlatara Zora"), Arrays.asList(all.size(), all.get(0), all.get(76)));
        RecyclerView objects = (RecyclerView) activity.findViewById(R.id.search_objects_list);
        row(objects, 0).findViewById(R.id.object_add_to_shopping_tour).performClick();
        // The favourite is tapped only after a push id is stored, since favourites are tied to the
        // registered app (see PromotionsTest).
        assertTrue(until(() -> App.getDefaultSharedPreference().getString("notifications_reg_id", null) != null));
        row(objects, 1).findViewById(R.id.object_add_to_favorite).performClick();
        // Row 1 of the all-objects list is expected to be the object with id 20.
        assertTrue(until(() -> PreferenceUtils.isFavorite(20L)));
        row(objects, 2).performClick();
        settle(50);
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(details instanceof ObjectDetailsFragment);
        // The details fragment receives the object id as a string argument, here "102" for row 2.
        assertEquals("102", details.getArguments().getString("object_id"));
        // Two backs are needed: this one closes the details, and the one inside back then leaves
        // the object list.
        activity.onBackPressed();
        settle(50);
        back(activity, categories);

        // The favourites and tour lists each hold only the single object added from the
        // all-objects list above.
        assertEquals(Arrays.asList("Bankomat"), tap(activity, grid.findViewById(R.id.search_category_favorite)));
        back(activity, categories);
        assertEquals(Arrays.asList("Banka Sloga"), tap(activity, grid.findViewById(R.id.search_category_tour)));
        back(activity, categories);
        assertEquals(Arrays.asList("Elektron", "Knjižara Slovo", "Korak", "Lepota", "Moda Ana", "Sportski kutak", "Zlatara Zora"),
                tap(activity, grid.findViewById(R.id.search_category_shopping)));
        back(activity, categories);
        assertEquals(Arrays.asList("Bioskop Zvezda", "Igraonica Lopta"), tap(activity, grid.findViewById(R.id.search_category_fun)));
        back(activity, categories);
        assertEquals(Arrays.asList("Brzi zalogaj", "Kafe Terasa", "Restoran Dunav"),
                tap(activity, grid.findViewById(R.id.search_category_food_drink)));
        back(activity, categories);
        List<String> info = tap(activity, grid.findViewById(R.id.search_category_info));
        // The info category holds 60 objects, checked by size and by its first and last names.
        assertEquals(Arrays.asList(60, "Info pult", "Toaleti"), Arrays.asList(info.size(), info.get(0), info.get(59)));
        back(activity, categories);
        assertEquals(Arrays.asList("Banka Sloga", "Bankomat", "Frizerski salon Stil", "Menjačnica Dinar"),
                tap(activity, grid.findViewById(R.id.search_category_services)));
        back(activity, categories);
        // subtypes: "Obuća" (row 2; Sportski kutak also has "Sport") and the last, "Bankomati"
        assertEquals(Arrays.asList("Korak", "Sportski kutak"), tap(activity, row(categories, 2)));
        back(activity, categories);
        assertEquals(Arrays.asList("Bankomat"), tap(activity, row(categories, 20)));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        // objects still shows the last subtype's list, and its map button switches the pager to
        // the map page instead of opening a screen.
        row(objects, 0).findViewById(R.id.object_show_on_map).performClick();
        assertEquals(MAP_FRAGMENT_INDEX, pager.getCurrentItem());
        showPage(activity, SEARCH_FRAGMENT_INDEX);
        back(activity, categories);
        // The cinema cell switches the pager to the cinema page instead of filling the object
        // list.
        row(categories, 0).findViewById(R.id.search_category_cinema).performClick();
        assertEquals(CINEMA_FRAGMENT_INDEX, pager.getCurrentItem());
    }
}
