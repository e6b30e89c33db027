// Stand-in for ActiveAndroid's From: builds and runs a SELECT, mapping rows onto @Column fields.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class From {

    public final class Join {

        private final Class<?> type;

        Join(Class<?> type) {
            this.type = type;
        }

        public From on(String constraint) {
            joins.add(type);
            sql.append(" JOIN ").append(table(type).name()).append(" ON ").append(constraint);
            return From.this;
        }
    }

    private final Class<?> type;
    private final List<Class<?>> joins = new ArrayList<Class<?>>();
    private final StringBuilder sql = new StringBuilder("SELECT ");
    private String[] args = new String[0];

    From(Class<?> type, boolean distinct, String[] columns) {
        this.type = type;
        joins.add(type);
        if (distinct) {
            sql.append("DISTINCT ");
        }
        sql.append(columns.length == 0 ? table(type).name() + ".*" : TextUtils.join(", ", columns));
        sql.append(" FROM ").append(table(type).name());
    }

    public Join join(Class<?> joined) {
        return new Join(joined);
    }

    /**
     * SQL is appended in call order, so where must come before orderBy; the ORM assembles its
     * clauses in a fixed order whatever the call order.
     */
    public From where(String clause, Object... args) {
        sql.append(" WHERE ").append(clause);
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        sql.append(" ORDER BY ").append(orderBy);
        return this;
    }

    public <T> List<T> execute() {
        return query(sql.toString());
    }

    public <T> T executeSingle() {
        List<T> rows = query(sql + " LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Table table(Class<?> type) {
        return type.getAnnotation(Table.class);
    }

    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> javaType) {
        if (javaType == String.class) {
            return "TEXT";
        }
        return javaType == double.class ? "REAL" : "INTEGER";
    }

    private static void createTable(SQLiteDatabase db, Class<?> type) {
        Table table = table(type);
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name())
                .append(" (").append(table.id()).append(" INTEGER PRIMARY KEY");
        for (Field field : columnFields(type)) {
            String name = field.getAnnotation(Column.class).name();
            if (!name.equals(table.id())) {
                create.append(", ").append(name).append(' ').append(sqlType(field.getType()));
            }
        }
        db.execSQL(create.append(')').toString());
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(String statement) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        // Tables for the queried and joined types are created before each query, where the ORM
        // creates them when the database is first made.
        for (Class<?> joined : joins) {
            createTable(db, joined);
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = db.rawQuery(statement, args);
        try {
            List<Field> fields = columnFields(type);
            int idIndex = cursor.getColumnIndex(table(type).id());
            Field idField = Model.class.getDeclaredField("mId");
            idField.setAccessible(true);
            while (cursor.moveToNext()) {
                Object row = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (index != -1 && !cursor.isNull(index)) {
                        field.set(row, value(cursor, index, field.getType()));
                    }
                }
                if (row instanceof Model && idIndex != -1 && !cursor.isNull(idIndex)) {
                    idField.set(row, cursor.getLong(idIndex));
                }
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot map " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static Object value(Cursor cursor, int index, Class<?> javaType) {
        if (javaType == String.class) {
            return cursor.getString(index);
        } else if (javaType == int.class) {
            return cursor.getInt(index);
        } else if (javaType == long.class) {
            return cursor.getLong(index);
        } else if (javaType == boolean.class) {
            return cursor.getInt(index) != 0;
        }
        // Any field type other than String, int, long or boolean is read as a double; the ORM maps
        // many more, such as boxed numbers and related models.
        return cursor.getDouble(index);
    }
}
