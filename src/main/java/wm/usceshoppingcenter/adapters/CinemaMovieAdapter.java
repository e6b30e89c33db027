/*
 * Lists a cinema's movies in a RecyclerView under sticky headers, optionally preceded by one row
 * with the cinema's own details. setData builds the row list and a split position. getHeaderId
 * compares each row's position with that split to choose the repertoire title or the announcement
 * title, and onBindViewHolder reuses the same test to decide whether a movie shows its air date.
 * Tapping a movie opens its details fragment through the hosting MainActivity, which is held only
 * weakly and also receives the info row's start-activity and map requests.
 */
package wm.usceshoppingcenter.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.MainActivity;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.adapters.holder.ObjectInfoViewHolder;
import wm.usceshoppingcenter.fragments.CinemaDetailsFragment;
import wm.usceshoppingcenter.model.ViewTypeAware;
import wm.usceshoppingcenter.model.cinema.Movie;
import wm.usceshoppingcenter.model.cinema.MovieDetails;
import wm.usceshoppingcenter.model.db.DBObject;

public class CinemaMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<CinemaMovieAdapter.HeaderViewHolder>,
        ObjectInfoViewHolder.ObjectInfoActionListener {

    /**
     * Joins each label to its value, for example the director prefix, one space, then the
     * director's name.
     */
    private static final String PREFIX_SEPARATOR = " ";

    private static final String DATE_FORMAT_SIMPLE = "dd.MM.yyyy";

    private LayoutInflater inflater;
    private List<ViewTypeAware> items;
    private String[] titles;
    private String airDatePrefix;
    private String directorPrefix;
    private String castPrefix;
    /**
     * Position of the first row under the announcement header; rows from here to the end are
     * treated as upcoming movies.
     */
    private int separatorIndex;

    /**
     * Weak so the adapter does not keep the activity alive; the reference is read again at each
     * use because it can become null.
     */
    private WeakReference<MainActivity> activityReference;

    public CinemaMovieAdapter(Context context) {
        // The context must be a MainActivity, or this cast throws.
        activityReference = new WeakReference<MainActivity>((MainActivity) context);
        inflater = LayoutInflater.from(context);
        items = null;
        separatorIndex = 0;

        airDatePrefix = context.getString(R.string.cinema_movie_air_date);
        directorPrefix = context.getString(R.string.cinema_movie_director);
        castPrefix = context.getString(R.string.cinema_movie_cast);

        // The repertoire title carries the current day, formatted once when the adapter is built,
        // so it does not change if the adapter outlives that day.
        String formattedDate = new SimpleDateFormat(DATE_FORMAT_SIMPLE, Locale.getDefault()).format(new Date());
        String dateHeaderTitle = context.getString(R.string.cinema_header_repertoire).concat(PREFIX_SEPARATOR).concat(formattedDate);
        String announcementTitle = context.getString(R.string.cinema_header_announcement);

        titles = new String[] {
                dateHeaderTitle,
                announcementTitle
        };
    }

    /**
     * The separatorIndex argument counts positions within movies. When a cinema object is given,
     * it is placed first, so the index is shifted by one to stay on the same movie. For example,
     * five movies with separator 3 plus a cinema object give six rows, and rows 4 and 5 fall under
     * the announcement header.
     */
    public void setData(DBObject cinemaObject, List<Movie> movies, int separatorIndex) {
        items = new ArrayList<ViewTypeAware>(movies.size() + 1);
        if (cinemaObject != null) {
            separatorIndex++;
            items.add(cinemaObject);
        }
        items.addAll(movies);
        this.separatorIndex = separatorIndex;
        // The whole list is replaced, so a full refresh is signalled rather than item ranges.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero until setData runs, so RecyclerView asks for no positions and the methods that
        // index items directly are not reached with a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item reports its own view type, so the cinema row and the movie rows are told apart
        // by their model classes, not by position.
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == DBObject.VIEW_TYPE) {
            View itemView = inflater.inflate(R.layout.layout_object_details, parent, false);
            // The info holder is built from the first row, which relies on setData placing the
            // cinema object at position 0.
            holder = new ObjectInfoViewHolder(itemView, (DBObject) items.get(0), this);
        } else if (viewType == Movie.VIEW_TYPE) {
            holder = new MovieViewHolder(inflater.inflate(R.layout.item_cinema_movie, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == Movie.VIEW_TYPE) {
            MovieViewHolder holder = (MovieViewHolder) viewHolder;
            Movie movie = (Movie) items.get(position);
            MovieDetails movieDetails = movie.getMovieDetails();

            holder.title.setText(movieDetails.getRenderedTitle());
            holder.titleOriginal.setText(movieDetails.getOriginalTitle());
            holder.genre.setText(movieDetails.getGenre());
            holder.director.setText(directorPrefix.concat(PREFIX_SEPARATOR).concat(movieDetails.getDirector()));
            holder.actors.setText(castPrefix.concat(PREFIX_SEPARATOR).concat(movieDetails.getCast()));

            // Movies under the announcement header show the date of their first listed screening
            // day; repertoire movies hide the field.
            boolean isFutureAirDate = getHeaderId(position) == 1;
            holder.airDate.setVisibility(isFutureAirDate ? View.VISIBLE : View.GONE);
            if (isFutureAirDate && movie.getMovieDates() != null && !movie.getMovieDates().isEmpty()) {
                holder.airDate.setText(airDatePrefix.concat(PREFIX_SEPARATOR).concat(movie.getMovieDates().get(0).getMovieDay().getDate()));
            } else {
                // The text is cleared as well as hidden, so a recycled holder keeps no text from a
                // previous movie.
                holder.airDate.setText(null);
            }

            // The poster is loaded through the app-wide image loader with the small-image options.
            App.getImageLoader().displayImage(movieDetails.getPicture(), holder.image, App.getImageOptionsSmall());
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Id 0 means repertoire and id 1 means announcement, and both index titles. The cinema
        // row (view type 0) gets -1.
        return getItemViewType(position) == DBObject.VIEW_TYPE ? -1 : position >= separatorIndex ? 1 : 0;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        int id = (int) getHeaderId(position);
        viewHolder.text.setText(titles[id]);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder((ViewGroup) inflater.inflate(R.layout.layout_sticky_header, parent, false));
    }

    /* ObjectInfoActionListener */

    @Override
    public void startActivity(Intent intent) {
        try {
            if (activityReference.get() != null) {
                // Failures while starting, such as no activity being able to handle the intent,
                // are logged instead of thrown.
                activityReference.get().startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("ObjectDetailsAdapter", "Unable to start the activity");
        }
    }

    @Override
    public void navigateToObjectOnMap(DBObject object, boolean showSearchDialog) {
        if (activityReference.get() != null) {
            // Delegates to the activity and skips the call once the activity has been collected.
            activityReference.get().navigateToObjectOnMap(object, showSearchDialog);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public HeaderViewHolder(ViewGroup itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.sticky_header_text);
            // Cinema headers always use the green background, which is set once when the holder is
            // created.
            text.setBackgroundResource(R.color.main_green);
        }
    }

    public class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView title;
        public TextView titleOriginal;
        public TextView genre;
        public TextView airDate;
        public TextView director;
        public TextView actors;

        public MovieViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.movie_image);
            title = (TextView) itemView.findViewById(R.id.movie_title);
            titleOriginal = (TextView) itemView.findViewById(R.id.movie_title_original);
            genre = (TextView) itemView.findViewById(R.id.movie_genre);
            airDate = (TextView) itemView.findViewById(R.id.movie_air_date);
            director = (TextView) itemView.findViewById(R.id.movie_director);
            actors = (TextView) itemView.findViewById(R.id.movie_actors);

            // The whole row is clickable, and the holder itself handles the tap.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the movie at the holder's current position from the shared item list; only
            // movie rows get this holder, so the cast holds.
            Movie selectedMovie = (Movie) items.get(getPosition());

            CinemaDetailsFragment cinemaDetails = CinemaDetailsFragment.newInstance(selectedMovie);
            // Swaps the main content for the movie's details and then records the tap with the
            // tracker string.
            activityReference.get().replaceMainContent(cinemaDetails);
            App.track(view.getContext().getString(R.string.tracker_cinema_movie));
        }
    }
}
