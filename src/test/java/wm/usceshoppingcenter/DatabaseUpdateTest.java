package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import stubserver.MallService;
import wm.usceshoppingcenter.adapters.MainPagerAdapter;

/** J2: the first start downloads the newer database and search lists its objects; a second start downloads nothing. */
public class DatabaseUpdateTest extends AppTestBase {

    private static int count(String request) {
        return MallService.REQUESTS.getOrDefault(request, 0);
    }

    /** Shows a page; the pager scrolls smoothly, which moves only while frames are drawn and the clock runs. */
    private static void show(MainActivity activity, int page) {
        activity.showPage(page);
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    @Test
    public void firstStartDownloadsDatabaseSecondStartDoesNot() throws Exception {
        final int checks = count("GET api/mallsqlitedb/version");
        final int downloads = count("GET db_sqlite_object/mall.sqlite");
        final MainActivity activity = startApp();
        activity.onBackPressed();
        settle(100);
        show(activity, MainPagerAdapter.SEARCH_FRAGMENT_INDEX);
        final RecyclerView categories = (RecyclerView) activity.findViewById(R.id.search_categories_list);
        assertTrue("subtypes of the downloaded database", until(() -> categories.getAdapter().getItemCount() > 1));
        assertEquals(downloads + 1, count("GET db_sqlite_object/mall.sqlite"));

        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_category_all).performClick();
        assertTrue(until(() -> screen(activity).containsAll(Arrays.asList("Banka Sloga", "Bankomat", "Bioskop Zvezda"))));

        // the process starts again: App asks for the version, which is now the local one
        App.getInstance().onCreate();
        startApp();
        assertTrue(until(() -> count("GET api/mallsqlitedb/version") == checks + 2));
        settle(1500);
        assertEquals(downloads + 1, count("GET db_sqlite_object/mall.sqlite"));
    }
}
