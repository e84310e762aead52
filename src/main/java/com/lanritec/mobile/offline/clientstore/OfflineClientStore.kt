/*
 * Downloads the table list, then each table's record stream, and writes the records into SQLite.
 * start launches replicate once on the IO dispatcher. tables turns the list into ClientStoreConfig
 * objects, and for each one a RecordReader over the response feeds SqlHelper.store inside one
 * transaction. The initialized setting decides whether SqlStatementAction runs before each table's
 * records, and it is written only after every table has been stored.
 */
package com.lanritec.mobile.offline.clientstore

import android.database.sqlite.SQLiteDatabase
import app.db.callbacks.SqlHelper
import app.db.callbacks.SqlStatementAction
import com.lanritec.mobile.offline.clientstore.control.ClientStoreConfig
import com.lanritec.mobile.offline.clientstore.httpmapsreplicator.type.ValueType
import com.lanritec.mobile.offline.clientstore.stream.reader.RecordReader
import com.lanritec.mobile.offline.clientstore.stream.reader.RecordSource
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONArray
import splitties.init.appCtx

/**
 * Replicates the server's offline tables into SQLite. The first full load clears each table
 * before its records are applied; the store stays initialized across restarts.
 */
class OfflineClientStore private constructor() {
    private var started = false

    /**
     * Any non-null value counts, and nothing in this class removes it.
     */
    fun isInitialized() = PegaSdk.instance.settings.getString(INITIALIZED_KEY) != null

    /**
     * Starts the replication once, in the SDK scope.
     */
    @Synchronized
    fun start() {
        // started stays true even when replication fails, so a later call in the same process does
        // nothing.
        if (started) return
        started = true
        PegaSdk.instance.scope.launch(Dispatchers.IO) {
            try {
                replicate()
            } catch (e: Exception) {
                // Any exception ends the whole run here. Tables already committed stay, and the
                // initialized setting is not written.
                Logger.error(TAG, "Replication failed", e)
            }
        }
    }

    private fun replicate() {
        // This is read once per run, so every table of the run gets the same treatment.
        val fullLoad = !isInitialized()
        SqlHelper(appCtx).use { helper ->
            for (config in tables()) {
                get("clientstore/${config.tableName}").use { response ->
                    val reader = RecordReader(RecordSource(response.body!!.charStream()), config)
                    // Each table gets one transaction. If reading or storing throws, that table
                    // rolls back and the remaining tables are not processed.
                    helper.inTransaction { obj ->
                        val db = obj as SQLiteDatabase
                        SqlHelper.createTable(config, db)
                        if (fullLoad) SqlStatementAction(config.tableName).apply(db)
                        // generateSequence stops at the first null from readRecord.
                        generateSequence { reader.readRecord() }.forEach { SqlHelper.store(config, it, db) }
                    }
                }
                Logger.info(TAG, "Table ${config.tableName} replicated")
            }
        }
        PegaSdk.instance.settings.putString(INITIALIZED_KEY, "true")
    }

    /**
     * The table list: each table's name, its columns with their types and its key column indexes.
     */
    private fun tables() = get("clientstore").use { response ->
        val tables = JSONArray(response.body!!.string())
        // Example: [{"name":"t","columns":[{"name":"id","type":"integer"}],"keys":[0]}] gives
        // table t with one INTEGER key column. An unknown type makes valueOf throw
        // IllegalArgumentException.
        List(tables.length()) { i ->
            val table = tables.getJSONObject(i)
            val columns = table.getJSONArray("columns")
            val keys = table.getJSONArray("keys")
            ClientStoreConfig(
                table.getString("name"),
                List(columns.length()) {
                    val column = columns.getJSONObject(it)
                    ClientStoreConfig.Column(column.getString("name"), ValueType.valueOf(column.getString("type").uppercase()))
                },
                List(keys.length()) { keys.getInt(it) }
            )
        }
    }

    /**
     * This call blocks. The path resolves against server_url, so a base path /a/b/ gives
     * /a/b/clientstore while /a/b gives /a/clientstore. A missing server_url throws
     * IllegalStateException.
     */
    private fun get(path: String) = PegaSdk.instance.httpClient.newCall(
        Request.Builder().url(checkNotNull(PegaSdk.instance.serverUrl).resolve(path)!!).build()
    ).execute()

    companion object {
        private const val TAG = "OfflineClientStore"
        private const val INITIALIZED_KEY = "clientstore_initialized"

        val instance = OfflineClientStore()
    }
}
