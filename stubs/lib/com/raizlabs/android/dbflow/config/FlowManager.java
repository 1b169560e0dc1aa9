/*
 * Stand-in for DBFlow (not served by the registries here), over Android's own SQLite: one database
 * for the app, and a table per model class made from its fields, named after the class.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlowManager {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static void init(Context context) {
        if (database != null) {
            database.close();
        }
        database = context.openOrCreateDatabase("AppDatabase.db", Context.MODE_PRIVATE, null);
        tables.clear();
    }

    /** The database, once the model's table is there. */
    public static synchronized SQLiteDatabase getDatabase(Class<?> model) {
        if (tables.add(model)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + model.getSimpleName() + " (");
            for (Field field : columns(model)) {
                sql.append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER")
                        .append(field.isAnnotationPresent(PrimaryKey.class) ? " PRIMARY KEY," : ",");
            }
            database.execSQL(sql.substring(0, sql.length() - 1) + ")");
        }
        return database;
    }

    /** The model's columns: its own instance fields. */
    public static List<Field> columns(Class<?> model) {
        List<Field> columns = new ArrayList<>();
        for (Field field : model.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                columns.add(field);
            }
        }
        return columns;
    }
}
