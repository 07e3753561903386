// Stand-in for ActiveAndroid's com.activeandroid.query.Delete: start of a DELETE query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, new String[0], true);
    }
}
