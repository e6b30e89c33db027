// Stand-in for ActiveAndroid's Select: the column list of a query.
package com.activeandroid.query;

public final class Select {

    private final String[] columns;
    private boolean distinct;

    public Select() {
        columns = new String[0];
    }

    public Select(String... columns) {
        this.columns = columns;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<?> type) {
        return new From(type, distinct, columns);
    }
}
