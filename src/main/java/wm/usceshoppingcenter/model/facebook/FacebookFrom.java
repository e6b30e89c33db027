package wm.usceshoppingcenter.model.facebook;

/**
 * The "from" object of a Graph API post: the page or user that wrote it.
 */
public class FacebookFrom {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
