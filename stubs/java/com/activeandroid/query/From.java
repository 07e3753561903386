// Stand-in for ActiveAndroid's com.activeandroid.query.From: the FROM/WHERE/ORDER BY part of a Select or Delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final TableInfo info;
    private final String[] columns;
    private final boolean delete;
    private String where;
    private String[] args = new String[0];
    private String orderBy;

    From(Class<T> type, String[] columns, boolean delete) {
        this.info = TableInfo.of(type);
        this.columns = columns;
        this.delete = delete;
    }

    /** Arguments are bound as text (their toString()). */
    public From<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < this.args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** Select: the matching rows. Delete: deletes the matching rows and returns them as they were. */
    public List<T> execute() {
        SQLiteDatabase db = info.open();
        // For a Delete, ActiveAndroid's execute() returns null, while this stub first reads the
        // matching rows in the same transaction and returns them.
        if (!delete) return query(db, null);
        db.beginTransaction();
        try {
            List<T> rows = query(db, null);
            db.delete(info.quotedName(), where, args);
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
        }
    }

    /** The first matching row or null; a Delete deletes all matching rows. */
    public T executeSingle() {
        List<T> rows = delete ? execute() : query(info.open(), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(SQLiteDatabase db, String limit) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columns.length == 0) sql.append('*');
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(TableInfo.quote(columns[i]));
        }
        sql.append(" FROM ").append(info.quotedName());
        if (where != null) sql.append(" WHERE ").append(where);
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit != null) sql.append(" LIMIT ").append(limit);
        List<T> rows = new ArrayList<>();
        Cursor c = db.rawQuery(sql.toString(), args);
        try {
            while (c.moveToNext()) {
                rows.add(info.<T>load(c));
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
