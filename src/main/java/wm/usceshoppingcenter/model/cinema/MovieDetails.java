/*
 * Details of one movie, read from moviedetails XML and passed on as a Parcelable. Only title is
 * required. The optional text elements start as empty strings, so their getters return "" when the
 * element is missing; picture has no default and stays null. writeToParcel and the Parcel
 * constructor handle the ten fields in the same order, so a field added to one must be added at
 * the same place in the other.
 */
package wm.usceshoppingcenter.model.cinema;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "moviedetails", strict = false)
public class MovieDetails implements Parcelable {

    public static final Creator<MovieDetails> CREATOR = new Creator<MovieDetails>() {
        @Override
        public MovieDetails createFromParcel(Parcel source) {
            return new MovieDetails(source);
        }

        @Override
        public MovieDetails[] newArray(int size) {
            return new MovieDetails[size];
        }
    };

    /** May hold HTML markup or entities; getRenderedTitle gives the plain text. */
    @Element(name = "title")
    private String title;
    /**
     * simple-xml leaves a field at its initial value when an optional element is missing, so this
     * "" survives.
     */
    @Element(name = "originaltitle", required = false)
    private String originalTitle = "";
    @Element(name = "genre", required = false)
    private String genre = "";
    @Element(name = "director", required = false)
    private String director = "";
    @Element(name = "cast", required = false)
    private String cast = "";
    /**
     * No default, so getPicture returns null when the element is missing.
     */
    @Element(name = "picture", required = false)
    private String picture;
    /** Minutes. */
    @Element(name = "duration", required = false)
    private int duration;
    @Element(name = "year", required = false)
    private String year = "";
    @Element(name = "country", required = false)
    private String country = "";
    /** HTML. */
    @Element(name = "longdescription", required = false)
    private String longDescription = "";

    public MovieDetails() {
    }

    /**
     * Parcel values are positional: each read must match writeToParcel's order and type, or every
     * later field shifts.
     */
    public MovieDetails(Parcel source) {
        title = source.readString();
        originalTitle = source.readString();
        genre = source.readString();
        director = source.readString();
        cast = source.readString();
        picture = source.readString();
        duration = source.readInt();
        year = source.readString();
        country = source.readString();
        longDescription = source.readString();
    }

    public String getRenderedTitle() {
        // Parses markup and entities into plain text, for example "Tom &amp; Jerry" becomes "Tom &
        // Jerry".
        return Html.fromHtml(title).toString();
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public String getGenre() {
        return genre;
    }

    public String getDirector() {
        return director;
    }

    public String getCast() {
        return cast;
    }

    public String getPicture() {
        return picture;
    }

    /** For example "95 min". */
    public String getPrettyDuration() {
        // No conversion, so 125 gives "125 min" rather than hours and minutes.
        return duration + " min";
    }

    public String getYear() {
        return year;
    }

    public String getCountry() {
        return country;
    }

    public String getLongDescription() {
        return longDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(originalTitle);
        dest.writeString(genre);
        dest.writeString(director);
        dest.writeString(cast);
        dest.writeString(picture);
        // The one int in the sequence, read back with readInt at the same position.
        dest.writeInt(duration);
        dest.writeString(year);
        dest.writeString(country);
        dest.writeString(longDescription);
    }
}
