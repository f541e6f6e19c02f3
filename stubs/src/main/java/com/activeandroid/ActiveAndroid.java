// Stand-in for ActiveAndroid (not served by any registry): a small ORM over android.database.sqlite.
// initialize opens the database and creates a table per registered model class, a column per
// @Column field, next to an "Id" primary key. A database file deleted while the app runs
// (Context.deleteDatabase) is opened again, empty, on the next query.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static Configuration configuration;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> registered = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        if (database != null && database.isOpen()) database.close();
        ActiveAndroid.configuration = configuration;
        registered.clear();
        database = configuration.context.openOrCreateDatabase(configuration.databaseName, Context.MODE_PRIVATE, null);
        for (Class<? extends Model> type : configuration.modelClasses) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(Model.tableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(", ").append(Model.columnName(field)).append(' ').append(sqlType(field.getType()));
                if (column.unique()) sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            database.execSQL(sql.append(')').toString());
            registered.add(type);
        }
    }

    /** The open database, for a model class that was registered with initialize. */
    static synchronized SQLiteDatabase getDatabase(Class<?> type) {
        if (database == null || !registered.contains(type))
            throw new IllegalStateException("Not a registered model class: " + type.getName());
        if (!configuration.context.getDatabasePath(configuration.databaseName).exists())
            initialize(configuration);
        return database;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
        return "INTEGER";
    }
}
