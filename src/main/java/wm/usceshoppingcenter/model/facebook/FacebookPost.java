/*
 * One Graph API post, mapped by Gson, with SerializedName linking the snake_case keys to the
 * fields. Because the class has an implicit no-argument constructor, Gson uses it, so the field
 * initialisers run and likes and comments stay empty objects when their keys are missing.
 * getViewType returns VIEW_TYPE, 2.
 */
package wm.usceshoppingcenter.model.facebook;

import com.google.gson.annotations.SerializedName;

import wm.usceshoppingcenter.model.ViewTypeAware;

/**
 * One Graph API post. Posts without likes or comments get empty ones.
 */
public class FacebookPost implements ViewTypeAware {

    /**
     * Must differ from Promotion's VIEW_TYPE, 1.
     */
    public static final int VIEW_TYPE = 2;

    private FacebookFrom from;
    private String message;
    @SerializedName("picture")
    private String pictureURL;
    private String link;
    private String type;
    @SerializedName("object_id")
    private String objectId;
    /**
     * Kept as the raw string from the JSON; it is not parsed here.
     */
    @SerializedName("created_time")
    private String createdTime;
    /**
     * Survives only when the key is missing: an explicit JSON null sets the field to null.
     */
    private FacebookLikes likes = new FacebookLikes();
    private FacebookComments comments = new FacebookComments();

    public FacebookFrom getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public FacebookLikes getLikes() {
        return likes;
    }

    public FacebookComments getComments() {
        return comments;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
