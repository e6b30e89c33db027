package wm.usceshoppingcenter.model.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a Graph API posts answer; "paging.next" is the URL of the following page.
 */
public class FacebookPostsPage {

    private List<FacebookPost> data = new ArrayList<FacebookPost>();
    private Paging paging;

    public List<FacebookPost> getData() {
        return data;
    }

    /**
     * Null on the last page.
     */
    public String getNextPageUrl() {
        return paging == null ? null : paging.next;
    }

    private static class Paging {
        private String next;
    }
}
