/*
 * Stand-in for outside code that is not served: LitePal's model base class. save() inserts the
 * model's fields as one new row of its class's table, delete() removes the row that was saved or
 * read (see org.litepal.LitePal, the stand-in it works with).
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    /** The row this model was saved as or read from; 0 when it has none. */
    private transient long rowId;

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : LitePal.columns(getClass())) {
                Object value = f.get(this);
                if (value == null) {
                    values.putNull(f.getName());
                } else if (value instanceof String) {
                    values.put(f.getName(), (String) value);
                } else {
                    values.put(f.getName(), ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        // This always inserts a new row. LitePal updates the row of a model that was already
        // saved.
        rowId = LitePal.table(getClass()).insert(getClass().getSimpleName(), null, values);
        return rowId != -1;
    }

    /** Removes this model's row; returns how many rows went (0 when it was never saved or read). */
    public int delete() {
        if (rowId <= 0) {
            return 0;
        }
        int deleted = LitePal.table(getClass()).delete(getClass().getSimpleName(), "rowid = " + rowId, null);
        rowId = 0;
        return deleted;
    }
}
