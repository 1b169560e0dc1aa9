/* Stand-in for DBFlow's condition: column = value, the value passed as a parameter. */
package com.raizlabs.android.dbflow.sql.language;

public class Operator<T> {
    final String column;
    final String value;

    public Operator(String column, T value) {
        this.column = column;
        this.value = String.valueOf(value);
    }
}
