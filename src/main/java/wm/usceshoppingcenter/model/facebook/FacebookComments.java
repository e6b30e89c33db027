/*
 * Gson model for a JSON object whose "data" array becomes a list of FacebookCommentsData. The list
 * starts empty, so a missing "data" key leaves an empty list rather than null.
 */
package wm.usceshoppingcenter.model.facebook;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FacebookComments {

    @SerializedName("data")
    private List<FacebookCommentsData> commentsData = new ArrayList<FacebookCommentsData>();

    /**
     * @return The commentsData
     */
    public List<FacebookCommentsData> getCommentsData() {
        return commentsData;
    }

    /**
     * @param commentsData The data
     */
    public void setCommentsData(ArrayList<FacebookCommentsData> commentsData) {
        this.commentsData = commentsData;
    }

}
