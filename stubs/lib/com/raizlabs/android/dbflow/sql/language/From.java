/* Stand-in for DBFlow's FROM with its WHERE and ORDER BY: reads rows back into models. */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final Class<T> table;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<T> table) {
        this.table = table;
    }

    public From<T> where(Operator<?> condition) {
        where = condition.column + " = ?";
        args = new String[]{condition.value};
        return this;
    }

    public From<T> orderBy(Property<?> property, boolean ascending) {
        orderBy = property.name + (ascending ? " ASC" : " DESC");
        return this;
    }

    public List<T> queryList() {
        return query(null);
    }

    public T querySingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        List<T> rows = new ArrayList<>();
        List<Field> columns = FlowManager.columns(table);
        try (Cursor cursor = FlowManager.getDatabase(table)
                .query(table.getSimpleName(), null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                T row = table.getDeclaredConstructor().newInstance();
                for (Field field : columns) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    if (cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    // Only String and long fields are read by their own type; any other field is
                    // read as an int, whereas DBFlow reads booleans, doubles and its other column
                    // types through generated adapters.
                    Object value = type == String.class ? cursor.getString(i) : type == long.class ? (Object) cursor.getLong(i) : (Object) cursor.getInt(i);
                    field.set(row, value);
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
