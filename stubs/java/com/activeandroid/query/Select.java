// Stand-in for ActiveAndroid's com.activeandroid.query.Select: start of a SELECT query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    private final String[] columns;

    /** All columns. */
    public Select() {
        this.columns = new String[0];
    }

    /** Only the given columns; the row id of the results is not filled. */
    public Select(String... columns) {
        this.columns = columns;
    }

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, columns, false);
    }
}
