/*
 * Gson model for a JSON object with a "data" array of FacebookLikesData and a count. The list
 * starts empty, so a missing "data" key leaves an empty list.
 */
package wm.usceshoppingcenter.model.facebook;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FacebookLikes {

    @SerializedName("data")
    private List<FacebookLikesData> likesData = new ArrayList<FacebookLikesData>();
    /**
     * This field has no annotation, so Gson maps it from a JSON key named "count"; it stays 0 when
     * that key is absent.
     */
    private int count;

    /**
     * @return The likesData
     */
    public List<FacebookLikesData> getLikesData() {
        return likesData;
    }

    /**
     * @param likesData The data
     */
    public void setLikesData(List<FacebookLikesData> likesData) {
        this.likesData = likesData;
    }

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count The count
     */
    public void setCount(int count) {
        this.count = count;
    }

}
