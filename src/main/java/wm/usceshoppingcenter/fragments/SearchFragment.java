/*
 * Shows one of two lists: database subtypes grouped under sticky type headers, or database objects
 * that match a chosen filter, and switches between them by changing view visibility. The fragment
 * registers for database updates in onCreate and unregisters in onDestroy, so the subtypes reload
 * whenever the data changes while its views exist. onCreateView builds both lists and their
 * adapters and starts the first subtype load. Each find method builds an ActiveAndroid query, and
 * showObjects runs it on a background thread; showResults then puts the results on screen in place
 * of the categories. showCategories switches back and reports whether it did.
 */
package wm.usceshoppingcenter.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.MainActivity;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.MainPagerAdapter;
import wm.usceshoppingcenter.adapters.SearchCategoriesAdapter;
import wm.usceshoppingcenter.adapters.SearchObjectsAdapter;
import wm.usceshoppingcenter.model.db.DBObject;
import wm.usceshoppingcenter.model.db.DBObjectSubtype;
import wm.usceshoppingcenter.model.db.DBSubtype;
import wm.usceshoppingcenter.model.db.DBType;
import wm.usceshoppingcenter.utils.PreferenceUtils;

/**
 * Category grid and subtypes by type; a choice lists the matching objects until back is pressed.
 */
public class SearchFragment extends Fragment implements SearchObjectsAdapter.ObjectActionListener, App.DatabaseUpdateListener {

    /**
     * Stays null until onCreateView runs, so onDatabaseUpdated and showCategories test it to tell
     * whether the views exist yet.
     */
    private RecyclerView categoriesView;
    private RecyclerView objectsView;
    private View emptyView;

    private SearchCategoriesAdapter categoriesAdapter;
    /**
     * Kept as a field so that loadSubtypes can clear its cached headers before the subtype data is
     * replaced.
     */
    private StickyRecyclerHeadersDecoration headersDecoration;
    private SearchObjectsAdapter objectsAdapter;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener lives from onCreate to onDestroy, which can be longer than the views do, so
        // update callbacks must check that the views exist.
        App.getInstance().addDatabaseUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().removeDatabaseUpdateListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        categoriesView = (RecyclerView) rootView.findViewById(R.id.search_categories_list);
        categoriesView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoriesAdapter = new SearchCategoriesAdapter(this);
        categoriesView.setAdapter(categoriesAdapter);
        // The decoration asks this same adapter for header ids and views, so it has to wrap the
        // adapter that is set on the list.
        headersDecoration = new StickyRecyclerHeadersDecoration(categoriesAdapter);
        categoriesView.addItemDecoration(headersDecoration);

        objectsView = (RecyclerView) rootView.findViewById(R.id.search_objects_list);
        objectsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        objectsAdapter = new SearchObjectsAdapter(getActivity(), this);
        objectsView.setAdapter(objectsAdapter);

        emptyView = rootView.findViewById(R.id.search_empty);

        // Runs after both adapters and the decoration are assigned, because onPostExecute uses
        // them.
        loadSubtypes();

        return rootView;
    }

    @Override
    public void onDatabaseUpdated() {
        // An update that arrives before onCreateView has no views to fill; the load in
        // onCreateView then picks up the current data.
        if (categoriesView != null) {
            loadSubtypes();
        }
    }

    private void loadSubtypes() {
        new AsyncTask<Void, Void, List<DBSubtype>>() {
            @Override
            protected List<DBSubtype> doInBackground(Void... params) {
                // Subtypes of one type must be adjacent to share a sticky header.
                return new Select().from(DBSubtype.class).orderBy("type_id, id").execute();
            }

            @Override
            protected void onPostExecute(List<DBSubtype> subtypes) {
                // Clears the decoration's cached header views so that headers are rebuilt for the
                // new rows.
                headersDecoration.invalidateHeaders();
                categoriesAdapter.setData(subtypes);
            }
        }.execute();
    }

    public void findAll() {
        // No filter here; showObjects adds the ordering by name.
        showObjects(new Select().from(DBObject.class));
    }

    public void findFavoriteObjects() {
        findByIds(PreferenceUtils.getFavorites());
    }

    public void findShoppingTourObjects() {
        findByIds(PreferenceUtils.getShoppingTourList());
    }

    private void findByIds(Collection<?> ids) {
        // With no ids there is nothing to match, so an empty result is shown at once and the empty
        // view appears without a database query.
        if (ids.isEmpty()) {
            showResults(new ArrayList<DBObject>());
            return;
        }
        // Binds one "?" per id with its string value; ids {3, 7} give "id IN (?,?)" with the
        // arguments "3" and "7".
        String[] args = new String[ids.size()];
        int index = 0;
        for (Object id : ids) {
            args[index++] = id.toString();
        }
        String placeholders = TextUtils.join(",", Collections.nCopies(args.length, "?"));
        // The cast passes the array as the varargs list itself rather than as one argument.
        showObjects(new Select().from(DBObject.class).where("id IN (" + placeholders + ")", (Object[]) args));
    }

    public void findByType(String alias) {
        // Joins each object through object_subtype to its subtypes and their types, then keeps the
        // objects whose type has the given alias.
        showObjects(objectsWithSubtypes()
                .join(DBSubtype.class).on("subtypes.id = object_subtype.subtype_id")
                .join(DBType.class).on("types.id = subtypes.type_id")
                .where("types.alias = ?", alias));
    }

    public void findBySubtype(Long subtypeId) {
        // Filters on the join table's subtype_id alone, so the subtypes table is not joined.
        showObjects(objectsWithSubtypes().where("object_subtype.subtype_id = ?", subtypeId));
    }

    /**
     * "objects.*" limits the columns to the objects table, so rows map onto DBObject and DISTINCT
     * compares only those columns.
     */
    private From objectsWithSubtypes() {
        // An object with several matching subtypes is listed once.
        return new Select("objects.*").distinct().from(DBObject.class)
                .join(DBObjectSubtype.class).on("objects.id = object_subtype.object_id");
    }

    /**
     * The fragment must be attached to a MainActivity, otherwise the cast throws
     * ClassCastException.
     */
    public void showCinema() {
        ((MainActivity) getActivity()).showPage(MainPagerAdapter.CINEMA_FRAGMENT_INDEX);
    }

    /**
     * Returns false when the categories are already shown.
     */
    public boolean showCategories() {
        // Also returns false before onCreateView, when there are no views to switch.
        if (categoriesView == null || categoriesView.getVisibility() == View.VISIBLE) {
            return false;
        }
        categoriesView.setVisibility(View.VISIBLE);
        objectsView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Every search goes through here, so all result lists get the same ordering; the query runs on
     * a background thread and the results come back on the main thread.
     */
    private void showObjects(final From query) {
        new AsyncTask<Void, Void, List<DBObject>>() {
            @Override
            protected List<DBObject> doInBackground(Void... params) {
                // NOCASE sorts "apple" before "Banana"; a plain comparison would put uppercase
                // letters first.
                return query.orderBy("objects.name COLLATE NOCASE").execute();
            }

            @Override
            protected void onPostExecute(List<DBObject> objects) {
                showResults(objects);
            }
        }.execute();
    }

    /**
     * Touches views, so it must run on the main thread; it is called from onPostExecute and
     * directly from findByIds.
     */
    private void showResults(List<DBObject> objects) {
        objectsAdapter.setData(objects);
        // Starts a new result list at its top instead of at the scroll position left by the
        // previous list.
        objectsView.scrollToPosition(0);
        categoriesView.setVisibility(View.GONE);
        objectsView.setVisibility(View.VISIBLE);
        // The empty view is shown beside the emptied list only when nothing matched.
        emptyView.setVisibility(objects.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void navigateToObject(DBObject object, boolean search) {
        ((MainActivity) getActivity()).navigateToObjectOnMap(object, search);
    }

    @Override
    public void onObjectClicked(DBObject object) {
        ((MainActivity) getActivity()).replaceMainContent(ObjectDetailsFragment.newInstance(object));
    }
}
