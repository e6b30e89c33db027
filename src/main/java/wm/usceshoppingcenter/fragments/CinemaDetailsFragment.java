/*
 * Shows one movie's full details on a single screen. newInstance stores the Movie in the fragment
 * arguments as a Parcelable, and onCreate reads it back into the movie field. onCreateView then
 * fills each view from that movie and its MovieDetails, and it loads the poster through the
 * app-wide image loader. onCreate must run before onCreateView, because onCreateView reads movie
 * without a null check.
 */
package wm.usceshoppingcenter.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.model.cinema.Movie;
import wm.usceshoppingcenter.model.cinema.MovieDetails;

public class CinemaDetailsFragment extends Fragment {

    /**
     * Argument key written by newInstance and read by onCreate. Both must use the same string, or
     * the movie comes back null.
     */
    private static final String BUNDLE_KEY_MOVIE = "bundle_key_movie";

    /**
     * Joins each label string to its value. A label "Director" and a value "X" become "Director
     * X".
     */
    private static final String PREFIX_SEPARATOR = " ";

    private Movie movie;

    /**
     * The movie goes through the arguments bundle rather than a constructor. The framework keeps
     * arguments when it recreates the fragment, so a rebuilt fragment gets the same movie.
     */
    public static CinemaDetailsFragment newInstance(Movie movie) {

        CinemaDetailsFragment fragment = new CinemaDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_MOVIE, movie);
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment was made through newInstance.
        movie = getArguments().getParcelable(BUNDLE_KEY_MOVIE);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_cinema_details, container, false);

        ImageView poster = (ImageView) rootView.findViewById(R.id.cinema_details_poster);
        TextView title = (TextView) rootView.findViewById(R.id.cinema_details_title);
        TextView titleOriginal = (TextView) rootView.findViewById(R.id.cinema_details_title_original);
        TextView genre = (TextView) rootView.findViewById(R.id.cinema_details_genre);
        TextView length = (TextView) rootView.findViewById(R.id.cinema_details_length);
        TextView year = (TextView) rootView.findViewById(R.id.cinema_details_year);
        TextView origin = (TextView) rootView.findViewById(R.id.cinema_details_origin);
        TextView projections = (TextView) rootView.findViewById(R.id.cinema_details_projections);
        TextView director = (TextView) rootView.findViewById(R.id.cinema_details_director);
        TextView cast = (TextView) rootView.findViewById(R.id.cinema_details_cast);
        TextView details = (TextView) rootView.findViewById(R.id.cinema_details_movie_details);

        // Every field except projections comes from MovieDetails. Showtimes come from the Movie
        // itself.
        MovieDetails movieDetails = movie.getMovieDetails();

        title.setText(movieDetails.getRenderedTitle());
        titleOriginal.setText(movieDetails.getOriginalTitle());
        genre.setText(movieDetails.getGenre());
        length.setText(getString(R.string.cinema_movie_lenght).concat(PREFIX_SEPARATOR)
                .concat(movieDetails.getPrettyDuration()));
        year.setText(getString(R.string.cinema_movie_year).concat(PREFIX_SEPARATOR)
                .concat(movieDetails.getYear()));
        origin.setText(getString(R.string.cinema_movie_origin).concat(PREFIX_SEPARATOR)
                .concat(movieDetails.getCountry()));
        projections.setText(getString(R.string.cinema_movie_projections).concat(PREFIX_SEPARATOR)
                .concat(movie.getShowTimes()));
        director.setText(getString(R.string.cinema_movie_director).concat(PREFIX_SEPARATOR)
                .concat(movieDetails.getDirector()));
        cast.setText(getString(R.string.cinema_movie_cast).concat(PREFIX_SEPARATOR)
                .concat(movieDetails.getCast()));
        // The long description is parsed as HTML, so its tags become styled text instead of
        // showing literally.
        details.setText(Html.fromHtml(movieDetails.getLongDescription()));

        // The image loads asynchronously. The poster view keeps its layout content until the image
        // arrives.
        App.getImageLoader().displayImage(movieDetails.getPicture(), poster, App.getImageOptionsSmall());

        return rootView;

    }

}
