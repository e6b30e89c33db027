/*
 * Maps a row of the promotions table: its text, its start and end dates, and the ids of the object
 * and category it belongs to, all read-only through getters.
 */
package wm.usceshoppingcenter.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "id", name = "promotions")
public class DBPromotion extends Model {

    @Column(name = "text")
    private String text;
    /**
     * The dates are stored as raw strings, and no date parsing happens here.
     */
    @Column(name = "date_start")
    private String dateStart;
    @Column(name = "date_end")
    private String dateEnd;
    @Column(name = "object_id")
    private int objectId;
    @Column(name = "category_id")
    private int categoryId;

    public String getText() {
        return text;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getObjectId() {
        return objectId;
    }
}
