package wm.usceshoppingcenter.model.facebook;

/**
 * One entry of a post's "likes.data": the user who liked it. Only counted by the app.
 */
public class FacebookLikesData {

    private String id;
    private String name;
}
