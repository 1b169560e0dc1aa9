/* Stand-in for DBFlow's query entry point. */
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
    public static Select select() {
        return new Select();
    }
}
