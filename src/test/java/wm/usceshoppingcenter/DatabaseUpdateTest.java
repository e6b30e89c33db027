/*
 * Counts the requests the local server has logged for the database file and for its version check.
 * Each count is read at the start of the test, and only the difference is compared.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import stubserver.MallService;
import wm.usceshoppingcenter.adapters.MainPagerAdapter;

/** The first start downloads the newer database and search lists its objects; a second start downloads nothing. */
public class DatabaseUpdateTest extends AppTestBase {

    private static int count(String request) {
        // A request never made counts as 0.
        return MallService.REQUESTS.getOrDefault(request, 0);
    }

    @Test
    public void firstStartDownloadsDatabaseSecondStartDoesNot() throws Exception {
        final int downloads = count("GET db_sqlite_object/mall.sqlite");
        final MainActivity activity = startApp();
        activity.onBackPressed();
        settle(100);
        showPage(activity, MainPagerAdapter.SEARCH_FRAGMENT_INDEX);
        final RecyclerView categories = (RecyclerView) activity.findViewById(R.id.search_categories_list);
        // More than one item means the downloaded database has been read.
        assertTrue("subtypes of the downloaded database", until(() -> categories.getAdapter().getItemCount() > 1));
        assertEquals(downloads + 1, count("GET db_sqlite_object/mall.sqlite"));

        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_category_all).performClick();
        assertTrue(until(() -> screen(activity).containsAll(Arrays.asList("Banka Sloga", "Bankomat", "Bioskop Zvezda"))));

        final int checks = count("GET api/mallsqlitedb/version");
        // the process starts again: App asks for the version, which is now the local one
        App.getInstance().onCreate();
        startApp();
        assertTrue(until(() -> count("GET api/mallsqlitedb/version") == checks + 1));
        // The wait gives a second download time to appear before the count is checked.
        settle(1500);
        assertEquals(downloads + 1, count("GET db_sqlite_object/mall.sqlite"));
    }
}
