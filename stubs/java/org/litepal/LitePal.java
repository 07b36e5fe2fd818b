/*
 * Stand-in for outside code that is not served: LitePal, the ORM the plug-in keeps its usage
 * records with. Here it sits on Android's own SQLite: initialize(Context) opens "litepal.db",
 * each model class gets one table named after it with one column per String, int or long field
 * (read and written by reflection), LitePalSupport.save() inserts a row, LitePalSupport.delete()
 * removes it and limit(n).find(Class) reads up to n rows back, oldest first, as new objects.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static final String DB_NAME = "litepal.db";
    private static SQLiteDatabase db;

    //同一路径的数据库只打开一次
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        if (db == null || !db.getPath().equals(app.getDatabasePath(DB_NAME).getPath())) {
            // Opens the database at once. LitePal itself only keeps the context here and opens the
            // database on first use.
            db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery(value);
    }

    /**
     * The model's columns: its own and inherited non-static, non-transient String, int and long
     * fields.
     */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                // Only String, int and long fields become columns here. LitePal itself also maps
                // boolean, float, double and Date fields.
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0
                        && (t == String.class || t == int.class || t == long.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * The database with the model's table in it, created on first use.
     */
    public static synchronized SQLiteDatabase table(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("create table if not exists " + modelClass.getSimpleName() + " (");
        for (Field f : columns(modelClass)) {
            sql.append('"').append(f.getName()).append(f.getType() == String.class ? "\" text," : "\" integer,");
        }
        sql.setCharAt(sql.length() - 1, ')');
        db.execSQL(sql.toString());
        return db;
    }

    public static class FluentQuery {
        private final int limit;

        FluentQuery(int limit) {
            this.limit = limit;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> rows = new ArrayList<>();
            List<Field> fields = columns(modelClass);
            Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), new String[]{"rowid", "*"}, null, null, null, null, "rowid", String.valueOf(limit));
            try {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                Field rowId = LitePalSupport.class.getDeclaredField("rowId");
                rowId.setAccessible(true);
                while (cursor.moveToNext()) {
                    T row = constructor.newInstance();
                    if (row instanceof LitePalSupport) {
                        rowId.setLong(row, cursor.getLong(0));
                    }
                    for (Field f : fields) {
                        int i = cursor.getColumnIndex(f.getName());
                        if (cursor.isNull(i)) {
                            continue;
                        }
                        if (f.getType() == String.class) {
                            f.set(row, cursor.getString(i));
                        } else if (f.getType() == int.class) {
                            f.setInt(row, cursor.getInt(i));
                        } else {
                            f.setLong(row, cursor.getLong(i));
                        }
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
    }
}
