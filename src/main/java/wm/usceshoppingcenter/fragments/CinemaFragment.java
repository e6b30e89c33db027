/*
 * Lists the cinema program with today's showings first. onCreateView sets up the list and calls
 * loadCinemaObject, which reads one DBObject row off the main thread and then calls
 * loadCinemaList. loadCinemaList requests today's program as XML, splits its movies into today and
 * later groups, and passes them to the adapter together with the row. Pull-to-refresh reruns only
 * loadCinemaList and reuses the stored cinemaObject. Every request carries one tag, so
 * onDestroyView can cancel them together.
 */
package wm.usceshoppingcenter.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.CinemaMovieAdapter;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.http.XmlRequest;
import wm.usceshoppingcenter.model.cinema.CinemaProgram;
import wm.usceshoppingcenter.model.cinema.Movie;
import wm.usceshoppingcenter.model.db.DBObject;

public class CinemaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag given to each program request queued here. onDestroyView cancels by this tag.
     */
    private static final String VOLLEY_TAG = "cinema";

    /**
     * Formats the date as year, month and day with no separators, and the result is appended to
     * the program URL.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    private View noConnectionView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stays null until the background query ends. loadCinemaList first runs only after that, so
     * the first setData receives the loaded row, or null if no row matched.
     */
    private DBObject cinemaObject;
    private CinemaMovieAdapter cinemaAdapter;

    public static CinemaFragment newInstance() {
        return new CinemaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cinema, container, false);

        noConnectionView = rootView.findViewById(R.id.cinema_no_connection);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.cinema_pull_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.tab_underline_green);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Moves the refresh spinner's end position down by the offset dimension.
        swipeRefreshLayout.setProgressViewOffset(false, 0, getResources()
                .getDimensionPixelSize(R.dimen.swipe_to_refresh_offset));

        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.cinema_list);

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        cinemaAdapter = new CinemaMovieAdapter(getActivity());
        listView.setAdapter(cinemaAdapter);

        // The sticky headers read from the same adapter, so each setData also updates the headers.
        listView.addItemDecoration(new StickyRecyclerHeadersDecoration(cinemaAdapter));

        loadCinemaObject();

        return rootView;

    }

    private void loadCinemaObject() {

        new AsyncTask<Void, Void, DBObject>() {

            @Override
            protected DBObject doInBackground(Void... params) {
                // executeSingle returns the first matching row, or null if there is none.
                return new Select()
                        .from(DBObject.class)
                        .where("id = ?", Constants.OBJECT_CINEMA_ID)
                        .executeSingle();
            }

            @Override
            protected void onPostExecute(DBObject object) {
                // onPostExecute runs on the main thread after doInBackground. Setting the field
                // before the request starts guarantees the response sees it.
                cinemaObject = object;
                loadCinemaList();
            }

        }.execute();

    }

    private void loadCinemaList() {

        // The spinner shows on the first load as well as on pulls. The success and error listeners
        // both turn it off.
        swipeRefreshLayout.setRefreshing(true);

        String url = Constants.CINEMA_URL
                + dateFormatter.format(new Date());

        XmlRequest<CinemaProgram> request = new XmlRequest<>(url, CinemaProgram.class,
                new Response.Listener<CinemaProgram>() {

                    @Override
                    public void onResponse(CinemaProgram program) {

                        noConnectionView.setVisibility(View.GONE);

                        List<Movie> movies = program.getMovies();

                        List<Movie> orderedMovieList = new ArrayList<>(movies.size());
                        // Half the size is only a starting capacity; both lists grow as needed.
                        List<Movie> todayMovies = new ArrayList<>(movies.size() / 2);
                        List<Movie> futureMovies = new ArrayList<>(movies.size() / 2);

                        // The format differs from the URL's. isShowingOn compares against the day
                        // written as dd.MM.yyyy.
                        String currentDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                                .format(new Date());

                        for (Movie movie : movies) {

                            // Movies without details are left out of both groups.
                            if (movie.getMovieDetails() != null) {

                                // Example: five movies have details and two show today. The
                                // ordered list is those two followed by the other three, and
                                // setData receives 2.
                                if (movie.isShowingOn(currentDate)) {
                                    todayMovies.add(movie);
                                } else {
                                    futureMovies.add(movie);
                                }

                            }

                        }

                        orderedMovieList.addAll(todayMovies);
                        orderedMovieList.addAll(futureMovies);

                        // The third argument tells the adapter where today's group ends.
                        cinemaAdapter.setData(cinemaObject, orderedMovieList, todayMovies.size());
                        swipeRefreshLayout.setRefreshing(false);

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Whatever the adapter already holds is kept, and the no-connection view
                        // is shown.
                        swipeRefreshLayout.setRefreshing(false);
                        noConnectionView.setVisibility(View.VISIBLE);
                    }

                }
        );

        App.getInstance().addToRequestQueue(request, VOLLEY_TAG);

    }

    @Override
    public void onRefresh() {
        // Fetches the program again and reuses the cinemaObject from the first load.
        loadCinemaList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests still in flight so their listeners do not run against the views of the
        // destroyed layout.
        App.getInstance().cancelPendingRequests(VOLLEY_TAG);
    }

}
