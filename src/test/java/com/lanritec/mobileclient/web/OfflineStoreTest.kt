/*
 * Checks the offline client store in two ways. Signing in with offline_enabled must replicate the
 * server's customers table into the local SQLite database. RecordReader must reject faulty record
 * streams with the matching exception. The reader checks parse against a two-column config, an
 * INTEGER id and a TEXT name.
 */
package com.lanritec.mobileclient.web

import app.db.callbacks.SqlHelper
import com.lanritec.mobile.offline.clientstore.OfflineClientStore
import com.lanritec.mobile.offline.clientstore.control.ClientStoreConfig
import com.lanritec.mobile.offline.clientstore.httpmapsreplicator.data.RecordParseException
import com.lanritec.mobile.offline.clientstore.httpmapsreplicator.type.ValueType
import com.lanritec.mobile.offline.clientstore.stream.errors.HeaderException
import com.lanritec.mobile.offline.clientstore.stream.errors.StreamBrokenException
import com.lanritec.mobile.offline.clientstore.stream.reader.RecordReader
import com.lanritec.mobile.offline.clientstore.stream.reader.RecordSource
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.web.login.WebLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class OfflineStoreTest {
    private val config = ClientStoreConfig(
        "customers",
        listOf(ClientStoreConfig.Column("id", ValueType.INTEGER), ClientStoreConfig.Column("name", ValueType.TEXT)),
        listOf(0)
    )

    /**
     * Each call parses only the first record of the given text.
     */
    private fun read(stream: String) = RecordReader(RecordSource(StringReader(stream)), config).readRecord()

    @Test
    fun loginStartsTheReplicationOfTheServerTables() {
        startServer()
        PegaSdk.instance.settings.putString("offline_enabled", "true")
        Robolectric.buildActivity(WebLoginActivity::class.java).setup()
        // Opening the login screen starts the replication; the rows are read once the store
        // reports itself initialized.
        awaitMain { OfflineClientStore.instance.isInitialized() }

        val rows = SqlHelper(RuntimeEnvironment.getApplication()).use { helper ->
            helper.readableDatabase.rawQuery("SELECT id, name, balance, active FROM customers ORDER BY id", null).use { cursor ->
                List(cursor.count) {
                    cursor.moveToNext()
                    // balance is checked with isNull first, since getDouble cannot report a null
                    // value.
                    listOf(cursor.getLong(0), cursor.getString(1), if (cursor.isNull(2)) null else cursor.getDouble(2), cursor.getInt(3))
                }
            }
        }
        // Only rows 1 and 3 are expected, and Cid's balance stays null.
        assertEquals(listOf(listOf(1L, "Ann", 10.5, 1), listOf(3L, "Cid", null, 1)), rows)
    }

    @Test
    fun faultyStreamsRaiseTheirErrors() {
        // The first two streams must break off, the next two must fail on their header, and the
        // last must fail to parse a value.
        assertThrows(StreamBrokenException::class.java) { read("U2:42") }
        assertThrows(StreamBrokenException::class.java) { read("U2:423:An") }
        assertThrows(HeaderException::class.java) { read("X") }
        assertThrows(HeaderException::class.java) { read("U?:1") }
        val error = assertThrows(RecordParseException::class.java) { read("U2:4x3:Ann") }
        // The actual message labels the assertion, so a mismatch shows it.
        assertTrue(error.message!!, error.message!!.contains("customers for [id]"))
    }
}
