/*
 * Robolectric test of the main activity's first start. The help fragment is shown over the main
 * content and dismissed with back, and then the four tab titles must appear on screen. Three
 * action-bar entries each put their own fragment into the main content, and three back presses
 * empty it again. A second activity built in the same test must not open with the help, which is
 * the first-start-only rule.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import wm.usceshoppingcenter.fragments.ContactFragment;
import wm.usceshoppingcenter.fragments.HelpFragment;
import wm.usceshoppingcenter.fragments.SettingsFragment;
import wm.usceshoppingcenter.fragments.ShoppingListFragment;

/** The start, its tabs, the action-bar entries and the help on the first start only. */
public class MainActivityTest extends AppTestBase {

    /**
     * Reads whatever fragment the main content container holds, which is null once every entry has
     * been popped.
     */
    private static Fragment mainContent(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void startShowsTabsHelpOnceAndActionBarEntries() throws Exception {
        MainActivity activity = startApp();
        assertTrue(mainContent(activity) instanceof HelpFragment);
        // Back dismisses the help so the pager and its tab titles are visible; settle runs before
        // each read so the fragment transaction has taken effect.
        activity.onBackPressed();
        settle(100);

        List<String> screen = screen(activity);
        for (int title : Arrays.asList(R.string.tab_promotions, R.string.tab_search, R.string.tab_cinema, R.string.tab_map)) {
            assertTrue(screen + "", screen.contains(activity.getString(title)));
        }

        shadowOf(activity).clickMenuItem(R.id.menu_contact);
        settle(100);
        assertTrue(mainContent(activity) instanceof ContactFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        settle(100);
        assertTrue(mainContent(activity) instanceof SettingsFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_shopping_list);
        settle(100);
        assertTrue(mainContent(activity) instanceof ShoppingListFragment);
        // The contact, settings and shopping list entries were opened in turn, so it takes three
        // back presses before the container holds no fragment.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        settle(100);
        assertEquals(null, mainContent(activity));

        // The second activity is built with the same app state, after help was already shown once,
        // so its main content must not be the help.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(100);
        assertFalse(mainContent(second) instanceof HelpFragment);
    }
}
