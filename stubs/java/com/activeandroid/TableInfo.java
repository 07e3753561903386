// Stand-in for ActiveAndroid's table metadata: maps a @Table Model class and its @Column fields to SQLite.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();
    private static final Set<Class<?>> CREATED = ConcurrentHashMap.newKeySet();

    private final Class<?> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();

    private TableInfo(Class<?> type) {
        this.type = type;
        this.name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col == null || Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                fields.add(f);
                columns.add(col.name());
            }
        }
    }

    public static TableInfo of(Class<?> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    static void forgetCreatedTables() {
        CREATED.clear();
    }

    public static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    public String quotedName() {
        return quote(name);
    }

    List<String> columns() {
        return columns;
    }

    /** The database, with this class's table created if it does not exist yet. */
    public SQLiteDatabase open() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        // ActiveAndroid creates the tables of all models when it first creates the database, while
        // this stub creates each model's table on the first open() for that class.
        if (!CREATED.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName())
                    .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 0; i < fields.size(); i++) {
                sql.append(", ").append(quote(columns.get(i))).append(' ').append(sqlType(fields.get(i).getType()));
            }
            db.execSQL(sql.append(')').toString());
            // A table made inside a transaction disappears if that transaction rolls back.
            if (!db.inTransaction()) CREATED.add(type);
        }
        return db;
    }

    /**
     * Fields of other types, such as a Date, an enum or another Model, are bound by DatabaseUtils
     * as their toString() text, and load() sets them only to null on a NULL column; ActiveAndroid
     * stores a Model field as its id and reads these types back.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class || t == Integer.class
                || t == Long.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        return "TEXT";
    }

    /** Column values of a model, in the order of columns(). */
    Object[] values(Model model) {
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                Object v = fields.get(i).get(model);
                values[i] = v instanceof Boolean ? (((Boolean) v) ? 1L : 0L) : v;
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** A new model filled from the current cursor row; columns missing from the cursor are left alone. */
    public <T extends Model> T load(Cursor c) {
        try {
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            @SuppressWarnings("unchecked")
            T model = (T) ctor.newInstance();
            int idIndex = c.getColumnIndex(ID);
            if (idIndex >= 0) model.setRowId(c.getLong(idIndex));
            for (int i = 0; i < fields.size(); i++) {
                int index = c.getColumnIndex(columns.get(i));
                if (index < 0) continue;
                Field f = fields.get(i);
                Class<?> t = f.getType();
                if (c.isNull(index) && !t.isPrimitive()) f.set(model, null);
                else if (t == String.class) f.set(model, c.getString(index));
                else if (t == int.class || t == Integer.class) f.set(model, c.getInt(index));
                else if (t == long.class || t == Long.class) f.set(model, c.getLong(index));
                else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(index) != 0);
                else if (t == float.class || t == Float.class) f.set(model, c.getFloat(index));
                else if (t == double.class || t == Double.class) f.set(model, c.getDouble(index));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
