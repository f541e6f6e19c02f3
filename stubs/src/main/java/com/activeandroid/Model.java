// Stand-in for ActiveAndroid (not served by any registry): base class of a table row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it once it has an id; a unique column's conflict rule applies. */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = columnName(field);
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null)
            mId = ActiveAndroid.getDatabase(getClass()).insert(tableName(getClass()), null, values);
        else
            ActiveAndroid.getDatabase(getClass()).update(tableName(getClass()), values, "Id=?", new String[]{mId.toString()});
        return mId;
    }

    public final void delete() {
        // Real ActiveAndroid also drops the deleted model from its entity cache; here only the
        // table row is removed.
        ActiveAndroid.getDatabase(getClass()).delete(tableName(getClass()), "Id=?", new String[]{String.valueOf(mId)});
    }

    static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Runs a query built by com.activeandroid.query: deletes the rows, or reads them. */
    public static <T extends Model> List<T> query(Class<? extends Model> type, String where, boolean delete) {
        if (delete) {
            ActiveAndroid.getDatabase(type).delete(tableName(type), where, null);
            return null;
        }
        Cursor cursor = ActiveAndroid.getDatabase(type).query(tableName(type), null, where, null, null, null, "Id");
        List<T> rows = new ArrayList<>();
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T row = (T) constructor.newInstance();
                ((Model) row).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(columnName(field));
                    if (!cursor.isNull(index)) field.set(row, read(cursor, index, field.getType()));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Only strings, booleans and the four number types are read back here; real ActiveAndroid also
     * restores Model references, enums and dates through its type serializers.
     */
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        throw new IllegalArgumentException("Unsupported column type: " + type);
    }
}
