/*
 * Reads change records from a RecordSource one at a time and turns each into a CUDRecord built
 * against the table configuration. Each record starts with a one-character operation code. It is
 * followed by one length-prefixed value per column for an upsert, or per key column for a delete.
 * A separator character is read and discarded before each value. Interrupted reads become
 * ReadException. A source reporting itself broken after a read becomes StreamBrokenException. Bad
 * lengths and unknown operation codes become HeaderException.
 */
package com.lanritec.mobile.offline.clientstore.stream.reader;

import com.lanritec.mobile.offline.clientstore.control.ClientStoreConfig;
import com.lanritec.mobile.offline.clientstore.httpmapsreplicator.data.CUDRecord;
import com.lanritec.mobile.offline.clientstore.stream.ReadException;
import com.lanritec.mobile.offline.clientstore.stream.errors.HeaderException;
import com.lanritec.mobile.offline.clientstore.stream.errors.StreamBrokenException;

import java.io.InterruptedIOException;

public class RecordReader {
    private RecordSource source;
    ClientStoreConfig config;

    public RecordReader(RecordSource source, ClientStoreConfig config) {
        this.source = source;
        this.config = config;
    }

    /**
     * Checks isBroken after the read, so a broken source raises even when a value came back.
     */
    private String readString(int minLength) throws ReadException, StreamBrokenException {
        String value;
        try {
            value = source.read(minLength);
        } catch (InterruptedIOException e) {
            throw new ReadException(e);
        }
        if (source.isBroken()) {
            throw new StreamBrokenException("Broken connection, could not continue processing.");
        }
        return value;
    }

    /**
     * The length from readLength(true) is returned unchanged, so -1 reaches the caller. An
     * IllegalArgumentException from the source is reported as a header failure.
     */
    private int readHeaderLength() throws ReadException, StreamBrokenException, HeaderException {
        try {
            int length = source.readLength(true);
            if (source.isBroken()) {
                throw new StreamBrokenException("Broken connection, could not continue processing.");
            }
            return length;
        } catch (InterruptedIOException e) {
            throw new ReadException(e);
        } catch (IllegalArgumentException e) {
            throw new HeaderException("Failed to read header length", e);
        }
    }

    public CUDRecord readRecord() throws ReadException, StreamBrokenException, HeaderException {
        CUDRecord result = new CUDRecord(config);
        String operation = readString(1);

        switch(operation) {
            case "T":
                // T marks the end of the stream. Null tells the caller there are no more records,
                // and nothing further is consumed.
                return null;
            case "U":
                result.setOperation(CUDRecord.Operation.UPSERT);
                break;
            case "D":
                result.setOperation(CUDRecord.Operation.DELETE);
                break;
            default:
                throw new HeaderException("Not expected record operation: [" + operation + "]");
        }

        // Example: a table with 5 columns and 2 key columns reads 5 values for U and 2 for D.
        int valuesToRead = result.getOperation() == CUDRecord.Operation.UPSERT ?
                config.getColumnCount() : config.getKeyColumnCount();

        for (int i = 0; i < valuesToRead; i++) {
            int headerLength = readHeaderLength();
            // -1 partway through a record means the stream ended before the record was complete.
            if (headerLength == -1) {
                throw new StreamBrokenException("Not expected end of stream.");
            }
            // single separator character before the value
            readString(1);
            // A zero length skips the read and passes null to the parser.
            String value = headerLength > 0 ? readString(headerLength) : null;
            result.addParsedValue(value);
        }

        return result;
    }
}
