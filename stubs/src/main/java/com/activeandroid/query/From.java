// Stand-in for ActiveAndroid (not served by any registry): the table and WHERE clause of a query.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause) {
        where = clause;
        return this;
    }

    /** The selected rows, in table order; a delete removes the rows and returns null. */
    public <T extends Model> List<T> execute() {
        return Model.query(table, where, delete);
    }
}
