// Stand-in for ActiveAndroid's com.activeandroid.Model: a row of the @Table of its subclass.
package com.activeandroid;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class Model {
    // Not called "id": subclasses declare their own id columns.
    private Long rowId;

    void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /** Inserts this model, or updates its row when it already has one. Returns the row id. */
    public Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = info.open();
        Object[] values = info.values(this);
        StringBuilder sql = new StringBuilder();
        if (rowId != null) {
            sql.append("UPDATE ").append(info.quotedName()).append(" SET ");
            for (int i = 0; i < values.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(TableInfo.quote(info.columns().get(i))).append(" = ?");
            }
            sql.append(" WHERE ").append(TableInfo.quote(TableInfo.ID)).append(" = ?");
            SQLiteStatement st = db.compileStatement(sql.toString());
            try {
                bind(st, values);
                st.bindLong(values.length + 1, rowId);
                // When the UPDATE matches no row, for example because the row was deleted
                // elsewhere, this stub goes on to insert a fresh row under a new id; ActiveAndroid
                // only updates a model that already has an id.
                if (st.executeUpdateDelete() > 0) return rowId;
            } finally {
                st.close();
            }
            sql.setLength(0);
        }
        sql.append("INSERT INTO ").append(info.quotedName()).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(TableInfo.quote(info.columns().get(i)));
            marks.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        SQLiteStatement st = db.compileStatement(sql.toString());
        try {
            bind(st, values);
            rowId = st.executeInsert();
        } finally {
            st.close();
        }
        return rowId;
    }

    public void delete() {
        if (rowId == null) return;
        TableInfo info = TableInfo.of(getClass());
        info.open().delete(info.quotedName(), TableInfo.quote(TableInfo.ID) + " = ?",
                new String[]{rowId.toString()});
        rowId = null;
    }

    private static void bind(SQLiteStatement st, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            DatabaseUtils.bindObjectToProgram(st, i + 1, values[i]);
        }
    }
}
