/* Stand-in for DBFlow's model base: saves the model's fields as a row, values passed as parameters. */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Field;

public class BaseModel {
    public boolean insert() {
        return FlowManager.getDatabase(getClass()).insert(getClass().getSimpleName(), null, values()) != -1;
    }

    public boolean update() {
        for (Field field : FlowManager.columns(getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                String[] key = {String.valueOf(value(field))};
                return FlowManager.getDatabase(getClass())
                        .update(getClass().getSimpleName(), values(), field.getName() + " = ?", key) > 0;
            }
        }
        return false;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        for (Field field : FlowManager.columns(getClass())) {
            Object value = value(field);
            // Each value goes in as its string form, so a boolean is stored as the text true or
            // false, where DBFlow stores 0 or 1.
            values.put(field.getName(), value == null ? null : String.valueOf(value));
        }
        return values;
    }

    private Object value(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
