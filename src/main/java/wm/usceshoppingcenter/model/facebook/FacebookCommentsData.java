package wm.usceshoppingcenter.model.facebook;

/**
 * One entry of a post's "comments.data". Only counted by the app.
 */
public class FacebookCommentsData {

    private String id;
    private FacebookFrom from;
    private String message;
}
