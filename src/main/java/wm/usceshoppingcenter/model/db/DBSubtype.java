/*
 * ActiveAndroid row of the subtypes table, holding its name, image and the id of its type. getType
 * loads the matching DBType by that id on first use.
 */
package wm.usceshoppingcenter.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(id = "id", name = "subtypes")
public class DBSubtype extends Model {

    @Column(name = "name")
    private String name;
    @Column(name = "image")
    private String image;
    @Column(name = "type_id")
    private long typeId;

    /**
     * Not a column; it only caches the result of getType.
     */
    private DBType type;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Read from the types table on first use and kept.
     */
    public DBType getType() {
        // If no type row has this id, executeSingle gives null, so the lookup runs again on every
        // call.
        if (type == null) {
            // Runs a database query on the calling thread the first time.
            type = new Select().from(DBType.class).where("id = ?", typeId).executeSingle();
        }
        return type;
    }
}
