/*
 * One showing date, holding its day and the times on that day. simple-xml reads it from XML
 * through the no-argument constructor, and it travels between components as a Parcelable. The
 * parcel holds the day's date string, then the number of times, then a time and a plan for each
 * one. The Parcel constructor reads them in that order, so it and writeToParcel must change
 * together.
 */
package wm.usceshoppingcenter.model.cinema;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "date", strict = false)
public class MovieDate implements Parcelable {

    public static final Creator<MovieDate> CREATOR = new Creator<MovieDate>() {
        @Override
        public MovieDate createFromParcel(Parcel source) {
            return new MovieDate(source);
        }

        @Override
        public MovieDate[] newArray(int size) {
            return new MovieDate[size];
        }
    };

    @Element(name = "day")
    private MovieDay movieDay;

    /**
     * The times wrapper is optional; without it the initialised empty list is kept.
     */
    @ElementList(name = "times", entry = "time", required = false)
    private List<MovieTime> movieTimes = new ArrayList<MovieTime>();

    /**
     * Used by simple-xml to create the instance before it fills the fields.
     */
    public MovieDate() {
    }

    public MovieDate(Parcel source) {
        // Field initialisers run before this body, so movieTimes is already an empty list to add
        // to.
        movieDay = new MovieDay(source.readString());
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            movieTimes.add(new MovieTime(source.readString(), source.readString()));
        }
    }

    public MovieDay getMovieDay() {
        return movieDay;
    }

    public List<MovieTime> getMovieTimes() {
        return movieTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // movieDay is a required element, so parsed instances have one; an instance built with the
        // no-argument constructor alone would not.
        dest.writeString(movieDay.getDate());
        // The count is written before the pairs so the reader knows how many to read.
        dest.writeInt(movieTimes.size());
        for (MovieTime movieTime : movieTimes) {
            dest.writeString(movieTime.getTime());
            dest.writeString(movieTime.getPlan());
        }
    }
}
