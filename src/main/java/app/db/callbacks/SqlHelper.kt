/*
 * Creates, fills and empties the offline store's SQLite tables. Tables are made on demand by
 * createTable from a ClientStoreConfig, so onCreate and onUpgrade do nothing. inTransaction hands
 * the writable database to a callback, and createTable and store run inside that callback.
 */
package app.db.callbacks

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lanritec.mobile.offline.clientstore.control.ClientStoreConfig
import com.lanritec.mobile.offline.clientstore.httpmapsreplicator.data.CUDRecord

/**
 * The offline store's SQLite database: one table per replicated table, values always bound as
 * parameters.
 */
class SqlHelper(context: Context) : SQLiteOpenHelper(context, "clientstore.db", null, 1) {

    fun interface SqlCallback {
        fun apply(obj: Any?): Any?
    }

    override fun onCreate(db: SQLiteDatabase) = Unit

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Runs the callback with the database in one transaction.
     */
    fun inTransaction(callback: SqlCallback): Any? = writableDatabase.run {
        beginTransaction()
        try {
            // The transaction is marked successful only after the callback returns. If the
            // callback throws, endTransaction rolls everything back and the exception propagates.
            callback.apply(this).also { setTransactionSuccessful() }
        } finally {
            endTransaction()
        }
    }

    companion object {
        @JvmStatic
        fun clearTable(table: String, db: SQLiteDatabase) {
            db.delete(quote(table), null, null)
        }

        fun createTable(config: ClientStoreConfig, db: SQLiteDatabase) {
            val columns = (0 until config.columnCount).joinToString { "${quote(config.getColumnName(it))} ${config.getColumnType(it).sqlType}" }
            val keys = config.keyColumnIndexes.joinToString { quote(config.getColumnName(it)) }
            // Example: id INTEGER and name TEXT with key index 0 give ("id" INTEGER, "name" TEXT,
            // PRIMARY KEY ("id")). An existing table keeps its columns, and an empty key list
            // makes invalid SQL.
            db.execSQL("CREATE TABLE IF NOT EXISTS ${quote(config.tableName)} ($columns, PRIMARY KEY ($keys))")
        }

        /**
         * UPSERT inserts or replaces the row; DELETE removes the row of its key values.
         */
        fun store(config: ClientStoreConfig, record: CUDRecord, db: SQLiteDatabase) {
            val values = record.toStoreArray()
            if (record.operation == CUDRecord.Operation.UPSERT) {
                val parameters = List(config.columnCount) { "?" }.joinToString()
                // This replaces any row with the same primary key. copyOf trims or null-pads the
                // values to columnCount so they match the placeholders.
                db.execSQL("INSERT OR REPLACE INTO ${quote(config.tableName)} VALUES ($parameters)", values.copyOf(config.columnCount))
            } else {
                val keys = config.keyColumnIndexes.joinToString(" AND ") { "${quote(config.getColumnName(it))} = ?" }
                db.execSQL("DELETE FROM ${quote(config.tableName)} WHERE $keys", record.toValueArray())
            }
        }

        /**
         * Inner quotes are doubled, so a"b becomes "a""b".
         */
        private fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""
    }
}
