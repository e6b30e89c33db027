/*
 * Holds a promotion's texts, image references, share URL and related object id, with getters only.
 * getViewType returns VIEW_TYPE, 1, which differs from FacebookPost's 2, so a list that mixes both
 * kinds can tell its items apart.
 */
package wm.usceshoppingcenter.model;

public class Promotion implements ViewTypeAware {

    /**
     * Must stay different from the VIEW_TYPE values of the other ViewTypeAware classes
     * (FacebookPost uses 2).
     */
    public static final int VIEW_TYPE = 1;

    private String tag;
    private String logo;
    private String objectName;
    private String text;
    private String bodyText;
    private String shareUrl;
    private String image;
    private String objectId;

    public String getTag() {
        return tag;
    }

    public String getLogo() {
        return logo;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getText() {
        return text;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImage() {
        return image;
    }

    public String getObjectId() {
        return objectId;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
