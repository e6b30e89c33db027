/*
 * The day element of the cinema XML. Its date attribute is kept as a string, and the string
 * constructor lets MovieDate rebuild a day from a parcel.
 */
package wm.usceshoppingcenter.model.cinema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "day", strict = false)
public class MovieDay {

    /** Formatted dd.MM.yyyy. */
    @Attribute(name = "date")
    private String date;

    /**
     * Used by simple-xml to create the instance.
     */
    public MovieDay() {
    }

    public MovieDay(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
