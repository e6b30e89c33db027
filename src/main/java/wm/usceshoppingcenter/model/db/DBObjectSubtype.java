/*
 * Maps one row of the object_subtype table, linking an object id to a subtype id; MapSearchDialog
 * joins it on id = object_id to filter by subtype.
 */
package wm.usceshoppingcenter.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "object_id", name = "object_subtype")
public class DBObjectSubtype extends Model{

    @Column(name = "subtype_id")
    private int subtypeId;
    @Column(name = "object_id")
    private int objectId;

    public int getSubtypeId() {
        return subtypeId;
    }

    public int getObjectId() {
        return objectId;
    }
}
