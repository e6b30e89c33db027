/*
 * Maps the categories table through ActiveAndroid annotations, exposing only each row's name.
 */
package wm.usceshoppingcenter.model.db;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "id", name = "categories")
public class DBCategory {

    @Column(name = "name")
    private String name;

    public String getName() {
        return name;
    }
}
