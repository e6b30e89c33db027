package wm.usceshoppingcenter.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Image of an object: content_id holds the object's id.
 */
@Table(id = "id", name = "images")
public class DBImages extends Model {

    @Column(name = "content_id")
    private long contentId;
    @Column(name = "url")
    private String url;

    public String getUrl() {
        return url;
    }
}
