/*
 * A time element: its text content is the showing time and its optional plan attribute is kept as
 * is. The two-argument constructor lets MovieDate rebuild times from a parcel.
 */
package wm.usceshoppingcenter.model.cinema;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "time", strict = false)
public class MovieTime {

    /** HH:mm. */
    @Text
    private String time;

    /**
     * Null when the attribute is missing; writeString in MovieDate accepts null.
     */
    @Attribute(name = "plan", required = false)
    private String plan;

    public MovieTime() {
    }

    public MovieTime(String time, String plan) {
        this.time = time;
        this.plan = plan;
    }

    public String getTime() {
        return time;
    }

    public String getPlan() {
        return plan;
    }
}
