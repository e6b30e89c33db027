/*
 * Maps the versions table, where the db column serves as both the row id and the db number,
 * alongside an app string.
 */
package wm.usceshoppingcenter.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "db", name = "versions")
public class DBVersion extends Model {

    @Column(name = "db")
    private int db;
    @Column(name = "app")
    private String app;
    private long db_size;

    public int getDb() {
        return db;
    }

    public void setDb(int db) {
        this.db = db;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public long getDbSize() {
        return db_size;
    }

    public void setDbSize(int dbSize) {
        this.db_size = dbSize;
    }
}
