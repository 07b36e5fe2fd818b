/*
 * Stand-in for outside code that is not served: LitePal's model base class. save() inserts the
 * model's fields as one new row of its class's table (see org.litepal.LitePal, the stand-in it
 * works with).
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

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
        return LitePal.table(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
    }
}
