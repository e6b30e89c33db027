package wm.usceshoppingcenter.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Groups subtypes; the alias is the key the search categories look types up by.
 */
@Table(id = "id", name = "types")
public class DBType extends Model {

    @Column(name = "name")
    private String name;
    @Column(name = "alias")
    private String alias;

    public String getName() {
        return name;
    }
}
