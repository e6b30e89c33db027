/*
 * Binds a movie element from cinema XML through Simple XML, with optional details and a list of
 * show dates, and passes it between Android components as a Parcelable. getShowTimes formats the
 * first date's times for display, and isShowingOn checks a date string against every date.
 * getViewType tags the movie as list item type 1.
 */
package wm.usceshoppingcenter.model.cinema;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import wm.usceshoppingcenter.model.ViewTypeAware;

/**
 * strict = false lets the parser skip XML elements that this class does not map.
 */
@Root(strict = false)
@Element(name = "movie")
public class Movie implements Parcelable, ViewTypeAware {

    public static final int VIEW_TYPE = 1;

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel source) {
            return new Movie(source);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    @Element(name = "moviedetails", required = false)
    private MovieDetails movieDetails;

    @ElementList(entry = "date", required = false, name = "days")
    public List<MovieDate> movieDates;

    public Movie() {

    }

    public Movie(Parcel source) {
        // Reads in the same order that writeToParcel writes: the details first, then the date
        // list.
        movieDetails = source.readParcelable(Movie.class.getClassLoader());
        movieDates = new ArrayList<MovieDate>();
        source.readList(movieDates, Movie.class.getClassLoader());
    }

    public MovieDetails getMovieDetails() {
        return movieDetails;
    }

    public void setMovieDetails(MovieDetails movieDetails) {
        this.movieDetails = movieDetails;
    }

    public List<MovieDate> getMovieDates() {
        return movieDates;
    }

    public void setMovieDates(List<MovieDate> movieDates) {
        this.movieDates = movieDates;
    }

    public String getShowTimes() {
        StringBuilder stringBuilder = new StringBuilder();
        // Only the first date is used. For times 18:00 in plan A and 20:30 in plan B the result is
        // 18:00h (A), 20:30h (B). The result is an empty string when there are no dates or times.
        if (movieDates != null && movieDates.size() > 0) {
            int index = 0;
            List<MovieTime> movieTimes = movieDates.get(0).getMovieTimes();
            if (movieTimes != null) {
                for (MovieTime movieTime : movieTimes) {
                    stringBuilder.append(movieTime.getTime());
                    stringBuilder.append("h").append(" (");
                    stringBuilder.append(movieTime.getPlan());
                    stringBuilder.append(")");
                    // The separator is skipped after the last entry.
                    if (index != (movieTimes.size() - 1)) {
                        stringBuilder.append(", ");
                    }
                    index++;
                }
            }
        }
        return stringBuilder.toString();
    }

    public boolean isShowingOn(String date) {
        for (MovieDate movieDate : movieDates) {
            // Compares the day's date string exactly, so the caller's format must match the one in
            // the XML.
            if (movieDate.getMovieDay().getDate().equals(date)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.movieDetails, flags);
        dest.writeList(this.movieDates);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
