/* Stand-in for DBFlow's column property, as the _Table classes hold them. */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> {
    public final String name;

    public Property(String name) {
        this.name = name;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(name, value);
    }
}
