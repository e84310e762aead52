/*
 * Wraps a table name as a callback that clears that table through SqlHelper.clearTable on the
 * SQLiteDatabase it is applied to, then returns null.
 */
package app.db.callbacks;

import android.database.sqlite.SQLiteDatabase;

public final class SqlStatementAction implements SqlHelper.SqlCallback {
    public final String tableName;

    public SqlStatementAction(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public final Object apply(Object obj) {
        SqlHelper.clearTable(this.tableName, (SQLiteDatabase) obj);
        return null;
    }
}
