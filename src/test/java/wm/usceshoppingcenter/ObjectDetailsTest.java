/*
 * Robolectric tests of an object's details screen reached through the search tab.
 * startAtAllObjects waits for the categories and promotions to load, then opens the all-objects
 * list. open scrolls through that list to the named row and taps it. The helpers then read rows,
 * sticky headers and the intents started by link clicks. The checks cover the description toggle,
 * the dial and web intents, promotions, and the paging of posts with a load-more footer.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wm.usceshoppingcenter.adapters.MainPagerAdapter;
import wm.usceshoppingcenter.adapters.ObjectDetailsAdapter;
import wm.usceshoppingcenter.global.Constants;

/** An object's details opened from the search tab; rules: the dialled number, the end of Facebook paging. */
public class ObjectDetailsTest extends AppTestBase {

    /** Starts the app, waits for the downloaded database and the promotions, then lists all objects. */
    static MainActivity startAtAllObjects() throws Exception {
        // Back dismisses the first-start help before the lists are read.
        MainActivity activity = startApp();
        activity.onBackPressed();
        settle(100);
        RecyclerView categories = activity.findViewById(R.id.search_categories_list);
        RecyclerView promotions = activity.findViewById(R.id.promotions_list);
        // More than one category together with at least one promotion is taken as the sign that
        // the downloaded data has arrived.
        assertTrue(until(() -> categories.getAdapter().getItemCount() > 1 && promotions.getAdapter().getItemCount() > 0));
        activity.showPage(MainPagerAdapter.SEARCH_FRAGMENT_INDEX);
        settle(100);
        activity.findViewById(R.id.search_category_all).performClick();
        RecyclerView objects = activity.findViewById(R.id.search_objects_list);
        assertTrue(until(() -> objects.getAdapter().getItemCount() > 0));
        return activity;
    }

    /** Taps the row of the named object and returns the details row (position 0 of the details list). */
    static View open(MainActivity activity, String name) throws Exception {
        RecyclerView objects = activity.findViewById(R.id.search_objects_list);
        // Walks adapter positions rather than children, because only laid-out rows exist; row()
        // scrolls each position into view first.
        for (int i = 0; i < objects.getAdapter().getItemCount(); i++) {
            View row = row(objects, i);
            if (name.equals(((TextView) row.findViewById(R.id.object_name)).getText().toString())) {
                row.performClick();
                // The details screen replaces the main content, so the test waits both for the
                // list to exist and for position 0 to be bound.
                assertTrue(until(() -> activity.findViewById(R.id.object_details_list) != null
                        && details(activity).findViewHolderForAdapterPosition(0) != null));
                return details(activity).findViewHolderForAdapterPosition(0).itemView;
            }
        }
        // Reached only when no position carries that name.
        throw new AssertionError("no row " + name);
    }

    private static RecyclerView details(MainActivity activity) {
        return activity.findViewById(R.id.object_details_list);
    }

    /** Scrolls until the row at the position is laid out. */
    private static View row(RecyclerView list, int position) throws Exception {
        // scroll() always returns false, so each failed poll requests a scroll to the position and
        // polls again; the || stops scrolling as soon as a holder is bound.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(position) != null || scroll(list, position)));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean scroll(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return false;
    }

    private static String header(RecyclerView details, int position) {
        ObjectDetailsAdapter adapter = (ObjectDetailsAdapter) details.getAdapter();
        // A new header holder is created and bound for the position, so header text can be read
        // without the sticky header being on screen.
        ObjectDetailsAdapter.HeaderViewHolder holder = adapter.onCreateHeaderViewHolder(details);
        adapter.onBindHeaderViewHolder(holder, position);
        return holder.text.getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent click(MainActivity activity, int id) {
        activity.findViewById(R.id.main_content).findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A link's intent is looked for on the activity first and then on the application,
        // covering both ways of starting it.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detailsShowEverythingAndPageFacebookPosts() throws Exception {
        MainActivity activity = startAtAllObjects();
        View info = open(activity, "Moda Ana");
        RecyclerView details = details(activity);
        List<String> screen = screen(activity);
        assertTrue(screen + "", screen.contains("Moda Ana"));
        assertTrue(screen + "", screen.contains("Ženska i muška garderoba domaćih dizajnera, nove kolekcije svake sezone."));
        assertTrue(until(() -> ((ImageView) info.findViewById(R.id.object_logo)).getDrawable() != null));
        assertEquals(2, ((ViewPager) info.findViewById(R.id.object_image_pager)).getAdapter().getCount());
        assertTrue(info.findViewById(R.id.object_image_pager_indicator).isShown());
        assertTrue(info.findViewById(R.id.object_promotion_image).isShown());

        TextView description = info.findViewById(R.id.object_description);
        // The description starts collapsed to 2 lines; the first "more" click lifts the limit to
        // Integer.MAX_VALUE and the second restores 2.
        assertEquals(2, description.getMaxLines());
        info.findViewById(R.id.object_more_container).performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        info.findViewById(R.id.object_more_container).performClick();
        settle(100);
        assertEquals(2, description.getMaxLines());

        Intent call = click(activity, R.id.object_link_call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+38111 7700 201", call.getDataString());
        assertEquals("http://www.modaana.example", click(activity, R.id.object_link_web).getDataString());

        // Position 1 is the first promotion, whose header is "Promocije"; positions 1 and 2 hold
        // the two promotions.
        assertEquals("Promocije", header(details, 1));
        assertEquals("Popust važi za letnju kolekciju do kraja avgusta, uz karticu lojalnosti dodatnih 10%.", text(row(details, 1), R.id.promotion_text));
        assertEquals("Nova jesenja kolekcija", text(row(details, 2), R.id.promotion_text));

        // 4 posts: a page of three with the load-more footer, which fetches the last post and goes
        assertTrue(until(() -> details.getAdapter().getItemCount() == 1 + 2 + 3 + 1));
        assertEquals("Facebook", header(details, 3));
        View post = row(details, 3);
        assertEquals("Moda Ana", text(post, R.id.facebook_name));
        assertEquals("Letnja rasprodaja je počela: do 50% na celu kolekciju.", text(post, R.id.facebook_text));
        assertEquals("4 Likes", text(post, R.id.facebook_likes));
        // posted 09:30 UTC, shown in the device's zone (the tests run in Europe/Belgrade)
        assertEquals("27.07.2026 | 11:30", text(post, R.id.facebook_time));
        // Laying out position 6 shows the footer, which loads the next page. The count stays at 7
        // (1 + 2 + 4), so the view type at 6 is what shows that the footer was replaced by the
        // fourth post.
        row(details, 6);
        assertTrue(until(() -> details.getAdapter().getItemCount() == 1 + 2 + 4 && details.getAdapter().getItemViewType(6) == 2));
        assertEquals("Radimo i nedeljom od 10 do 22h.", text(row(details, 6), R.id.facebook_text));

        activity.onBackPressed();
        settle(100);
        // The mall's own entry uses the main object name, social links taken from Constants, and
        // its own promotion header.
        open(activity, "Tržni centar Obala");
        assertTrue(screen(activity).contains(activity.getString(R.string.object_name_main)));
        assertEquals(Constants.SOCIAL_FACEBOOK, click(activity, R.id.object_link_facebook).getDataString());
        assertEquals(Constants.SOCIAL_INSTAGRAM, click(activity, R.id.object_link_instagram).getDataString());
        assertEquals(Constants.SOCIAL_BLOG, click(activity, R.id.object_blog).getDataString());
        assertEquals(activity.getString(R.string.promotion_header_usce), header(details(activity), 1));
    }

    @Test
    public void firstOfSeveralNumbersIsDialledAndOnePageOfPostsHasNoLoadMore() throws Exception {
        MainActivity activity = startAtAllObjects();
        open(activity, "Elektron");
        // Elektron has several numbers, and the dial intent carries the first of them.
        assertEquals("tel:+38111 7700 302", click(activity, R.id.object_link_call).getDataString());
        RecyclerView details = details(activity);
        // 3 posts, exactly one page and no next link: details, 1 promotion, 3 posts and no footer
        assertTrue(until(() -> details.getAdapter().getItemCount() == 1 + 1 + 3));
    }
}
