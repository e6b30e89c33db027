/*
 * Tests the cinema tab through the running app and the cinema model directly. openCinema waits for
 * the list to hold six items. row joins a sticky header's text, bound by hand because headers are
 * drawn rather than laid out, with the row's visible texts. The tests compare these strings by
 * prefix against dates computed from the current day. One test refreshes with the servers stopped
 * and then running. Another taps a movie and reads its details screen. The last parses program XML
 * with the Simple XML Persister and sends a Movie through a Parcel.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.LocalServers;
import wm.usceshoppingcenter.adapters.CinemaMovieAdapter;
import wm.usceshoppingcenter.adapters.MainPagerAdapter;
import wm.usceshoppingcenter.fragments.CinemaDetailsFragment;
import wm.usceshoppingcenter.fragments.CinemaFragment;
import wm.usceshoppingcenter.model.cinema.CinemaProgram;
import wm.usceshoppingcenter.model.cinema.Movie;

/** The cinema tab, movie details, and the rules they rest on. */
public class CinemaTest extends AppTestBase {

    /**
     * Formats the current moment plus whole 24-hour days as dd.MM.yyyy, in the default time zone.
     * The L suffix keeps offset times a day in long arithmetic, so it cannot overflow.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Starts the app, closes the help, shows the cinema tab and waits for its 6 rows (info row and movies). */
    private static RecyclerView openCinema(MainActivity activity) throws Exception {
        activity.onBackPressed();
        showPage(activity, MainPagerAdapter.CINEMA_FRAGMENT_INDEX);
        RecyclerView[] list = new RecyclerView[1];
        // The one-element array lets the lambda keep the list it found. Waiting for more than one
        // child makes sure rows beyond the first are laid out.
        assertTrue(until(() -> (list[0] = activity.findViewById(R.id.cinema_list)).getAdapter().getItemCount() == 6
                && list[0].getChildCount() > 1));
        return list[0];
    }

    /** A row's sticky header (drawn, not a view) and its texts on screen. */
    private static String row(RecyclerView list, int position) throws Exception {
        // Scrolling only schedules layout, so the holder is awaited on the looper.
        list.scrollToPosition(position);
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(position) != null));
        CinemaMovieAdapter adapter = (CinemaMovieAdapter) list.getAdapter();
        // A fresh header holder is bound only when the row has a header id of 0 or more. Otherwise
        // its text stays empty, so the info row's string starts with a space.
        CinemaMovieAdapter.HeaderViewHolder header = adapter.onCreateHeaderViewHolder(list);
        if (adapter.getHeaderId(position) >= 0) adapter.onBindHeaderViewHolder(header, position);
        // The result is the header text, a space, then the row's texts in List.toString brackets.
        return header.text.getText() + " " + texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void cinemaTabShowsInfoRowTodayAndAnnouncedMoviesAndNoConnectionView() throws Exception {
        MainActivity activity = startApp();
        RecyclerView list = openCinema(activity);
        String today = "Repertoar za " + day(0) + " [";
        assertTrue(row(list, 0).startsWith(" [Bioskop Zvezda, Deset sala"));
        assertTrue(row(list, 1).startsWith(today + "Poslednji voz za Zemun, The Last Train to Zemun, Drama, Režija: Milena Kovač"));
        assertTrue(row(list, 2).startsWith(today + "Kapetan Orbita & Zvezdani lov,"));
        assertTrue(row(list, 3).startsWith(today + "Tiha obala,"));
        // Upcoming movies carry another header and their premiere dates, three and seven days
        // ahead.
        assertTrue(row(list, 4).startsWith("Uskoro u bioskopu [Leto na Adi, Leto na Adi, Komedija, Premijera: " + day(3)));
        assertTrue(row(list, 5).startsWith("Uskoro u bioskopu [Gvozdeni grad 3D, Iron City 3D, Akcija, Naučna fantastika, Premijera: " + day(7)));

        // pull to refresh: a failed load lays the no-connection view over the list, a good one takes it away
        CinemaFragment cinema = (CinemaFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CinemaFragment).findFirst().get();
        View noConnection = activity.findViewById(R.id.cinema_no_connection);
        // The finally block restarts the servers even if an assertion fails, so later tests still
        // reach them.
        LocalServers.stop();
        try {
            cinema.onRefresh();
            assertTrue(until(noConnection::isShown));
            // The failed load must keep the six items already shown.
            assertEquals(6, list.getAdapter().getItemCount());
        } finally {
            LocalServers.start();
        }
        cinema.onRefresh();
        assertTrue(until(() -> !noConnection.isShown()));
    }

    @Test
    public void tappedMovieShowsItsDetails() throws Exception {
        MainActivity activity = startApp();
        // Position 1 is the first movie, after the info row; the settle lets the fragment
        // transaction run.
        openCinema(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CinemaDetailsFragment);
        View details = activity.findViewById(R.id.main_content);
        // Line breaks are removed so wrapped text compares as one string.
        assertEquals("[Poslednji voz za Zemun, The Last Train to Zemun, Drama, Trajanje: 112 min, Godina: 2015, Zemlja: Srbija, "
                + "Projekcije: 18:00h (Sala 1), 20:30h (Sala 2), Režija: Milena Kovač, Uloge: Ana Perić, Luka Janković, Stefan Ilić, "
                + "Mašinovođa pred penziju vozi poslednju turu kroz grad koji se menja.]", texts(details).toString().replace("\n", ""));
        ImageView poster = details.findViewById(R.id.cinema_details_poster);
        // The poster arrives later than the texts, so it is awaited.
        assertTrue(until(() -> poster.getDrawable() != null));
    }

    @Test
    public void todayShowTimesAndParcelRoundTrip() throws Exception {
        String times = "<times><time plan=\"Sala 1\">11:00</time><time plan=\"3D\">16:00</time></times>";
        // Three movies. The first lists tomorrow, with times, before today. The second only shows
        // in two days. The third is empty. The &amp; entity must decode to a plain ampersand.
        List<Movie> movies = new Persister().read(CinemaProgram.class, "<program><movie><moviedetails><title>A &amp; B</title>"
                + "</moviedetails><days><date><day date=\"" + day(1) + "\"/>" + times + "</date><date><day date=\"" + day(0)
                + "\"/></date></days></movie><movie><days><date><day date=\"" + day(2) + "\"/></date></days></movie><movie/></program>")
                .getMovies();
        // today counts wherever it stands among the dates; show times are the first date's only
        assertTrue(movies.get(0).isShowingOn(day(0)));
        assertFalse(movies.get(1).isShowingOn(day(0)));
        // Each time is written as time plus h, then its plan in parentheses, joined by a comma and
        // space.
        assertEquals("11:00h (Sala 1), 16:00h (3D)", movies.get(0).getShowTimes());
        assertEquals("", movies.get(1).getShowTimes());
        // A movie with no dates at all yields an empty string rather than failing.
        assertEquals("", movies.get(2).getShowTimes());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(movies.get(0), 0);
        // Rewinding to 0 is needed before reading back what was just written.
        parcel.setDataPosition(0);
        Movie copy = parcel.readParcelable(Movie.class.getClassLoader());
        // The copy must keep the decoded title, the show times and the dates.
        assertEquals("A & B", copy.getMovieDetails().getRenderedTitle());
        assertEquals("11:00h (Sala 1), 16:00h (3D)", copy.getShowTimes());
        assertTrue(copy.isShowingOn(day(0)));
    }
}
