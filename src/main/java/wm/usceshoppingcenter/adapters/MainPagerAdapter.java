/*
 * Supplies the four tabs of the main screen's pager at fixed positions: promotions, search, cinema
 * and map. For each position it builds the fragment and provides the tab title, icon selector and
 * underline colour. It also keeps references to the live search and map fragments, set when the
 * pager instantiates those pages and cleared when it destroys them, so callers can reach them
 * through the getters.
 */
package wm.usceshoppingcenter.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.fragments.CinemaFragment;
import wm.usceshoppingcenter.fragments.MapFragment;
import wm.usceshoppingcenter.fragments.PromotionsFragment;
import wm.usceshoppingcenter.fragments.SearchFragment;
import wm.usceshoppingcenter.widget.PagerSlidingTabStrip;

public class MainPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabProvider {

    /**
     * These position constants drive every switch below and must stay within 0 to getCount() - 1.
     */
    public static final int PROMOTION_FRAGMENT_INDEX = 0;

    public static final int SEARCH_FRAGMENT_INDEX = 1;

    public static final int CINEMA_FRAGMENT_INDEX = 2;

    public static final int MAP_FRAGMENT_INDEX = 3;

    /**
     * Null until the map page is instantiated and again after it is destroyed, so callers of the
     * getter must expect null.
     */
    private MapFragment mapFragment;

    private SearchFragment searchFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the four constants leave this null, and the method returns null.
        Fragment fragment = null;
        switch (position) {
            case PROMOTION_FRAGMENT_INDEX:
                fragment = PromotionsFragment.newInstance();
                break;
            case SEARCH_FRAGMENT_INDEX:
                fragment = SearchFragment.newInstance();
                break;
            case CINEMA_FRAGMENT_INDEX:
                fragment = CinemaFragment.newInstance();
                break;
            case MAP_FRAGMENT_INDEX:
                fragment = MapFragment.newInstance();
                break;
        }

        if (fragment != null) {
            // Retained fragments keep their instance across the activity's configuration changes.
            fragment.setRetainInstance(true);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of position constants above.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unknown positions give a null title here, and also an icon id of 0 and a colour of 0 in
        // the two methods below.
        CharSequence title = null;
        switch (position) {
            case PROMOTION_FRAGMENT_INDEX:
                title = App.getInstance().getString(R.string.tab_promotions);
                break;
            case SEARCH_FRAGMENT_INDEX:
                title = App.getInstance().getString(R.string.tab_search);
                break;
            case CINEMA_FRAGMENT_INDEX:
                title = App.getInstance().getString(R.string.tab_cinema);
                break;
            case MAP_FRAGMENT_INDEX:
                title = App.getInstance().getString(R.string.tab_map);
                break;
        }

        return title;
    }


    @Override
    public int getPageIconResId(int position) {
        int iconResId = 0;
        switch (position) {
            case PROMOTION_FRAGMENT_INDEX:
                iconResId = R.drawable.tab_promotions_selector;
                break;
            case SEARCH_FRAGMENT_INDEX:
                iconResId = R.drawable.tab_search_selector;
                break;
            case CINEMA_FRAGMENT_INDEX:
                iconResId = R.drawable.tab_cinema_selector;
                break;
            case MAP_FRAGMENT_INDEX:
                iconResId = R.drawable.tab_map_selector;
                break;
        }

        return iconResId;
    }

    @Override
    public int getIndicatorColor(int position) {
        int indicatorColor = 0;
        switch (position) {
            case PROMOTION_FRAGMENT_INDEX:
                // Colours are read from resources through the application instance, so no activity
                // context is needed.
                indicatorColor = App.getInstance().getResources().getColor(R.color.tab_underline_yellow);
                break;
            case SEARCH_FRAGMENT_INDEX:
                indicatorColor = App.getInstance().getResources().getColor(R.color.tab_underline_red);
                break;
            case CINEMA_FRAGMENT_INDEX:
                indicatorColor = App.getInstance().getResources().getColor(R.color.tab_underline_green);
                break;
            case MAP_FRAGMENT_INDEX:
                indicatorColor = App.getInstance().getResources().getColor(R.color.tab_underline_blue);
                break;
        }

        return indicatorColor;
    }

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    public SearchFragment getSearchFragment() {
        return searchFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment the fragment manager already holds when there is one
        // and calls getItem only otherwise, so caching here catches restored fragments as well as
        // new ones.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == SEARCH_FRAGMENT_INDEX) {
            searchFragment = (SearchFragment) fragment;
        } else if (position == MAP_FRAGMENT_INDEX) {
            mapFragment = (MapFragment) fragment;
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clears the cached reference so the getters do not return a fragment the pager has
        // detached.
        super.destroyItem(container, position, object);
        if (position == SEARCH_FRAGMENT_INDEX) {
            searchFragment = null;
        } else if (position == MAP_FRAGMENT_INDEX) {
            mapFragment = null;
        }
    }
}
