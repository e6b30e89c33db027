// Stand-in for ActiveAndroid's Model: a row whose @Table id column fills getId().
package com.activeandroid;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    protected <T> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
