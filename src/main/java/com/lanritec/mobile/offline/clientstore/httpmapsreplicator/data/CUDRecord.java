/*
 * Holds one change record for a configured table. Values are parsed one by one in arrival order,
 * and each is stored as the typed object its column type returns. The record is then exported
 * either as its key values alone or as the full value list with an operation marker appended. A
 * DELETE carries only key columns and an UPSERT carries every column in table order. The operation
 * is read on every add, so it has to be set before values arrive, because it decides which column
 * type parses each value.
 */
package com.lanritec.mobile.offline.clientstore.httpmapsreplicator.data;

import com.lanritec.mobile.offline.clientstore.control.ClientStoreConfig;
import com.lanritec.mobile.offline.clientstore.httpmapsreplicator.type.ValueTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CUDRecord {
    private ClientStoreConfig config;
    private Operation operation;
    private List<Object> values;
    /**
     * Count of values parsed so far. For DELETE it is a position in the key column list; for
     * UPSERT it is the column index itself.
     */
    private int columnIndex;

    public CUDRecord(ClientStoreConfig config) {
        this.config = config;
        values = new ArrayList<>();
    }

    public void addParsedValue(String value) throws RecordParseException {
        try {
            if (operation == Operation.DELETE) {
                // Example: with key indexes [0, 3], the second DELETE value is parsed with column
                // 3's type.
                int index = config.getKeyColumnIndexes().get(columnIndex);
                values.add(config.getColumnType(index).parse(value));
            } else {
                values.add(config.getColumnType(columnIndex).parse(value));
            }

        } catch (ValueTypeException e) {
            int index = columnIndex;
            if (operation == Operation.DELETE) {
                index = config.getKeyColumnIndexes().get(columnIndex);
            }
            throw new RecordParseException("Error during parsing value in table: "
                    + config.getTableName() + " for ["
                    + config.getColumnName(index) + "] column: "
                    + e.getMessage()
                    + " Successfully parsed values: "
                    + buildValueMap().toString(), e);
        }
        // Reached only after a successful parse, so a failed value leaves the position where it
        // was.
        columnIndex++;
    }

    /**
     * Pairs each parsed value with the column name at its position in values, for the error
     * message only.
     */
    private Map<String, Object> buildValueMap() {
        Map<String, Object> result = new HashMap<>();
        int index = 0;
        for (Object value : values) {
            result.put(config.getColumnName(index), value);
            index++;
        }
        return result;
    }

    public Object[] toValueArray() {
        List<Object> resultValues = new ArrayList<>();

        if (operation == Operation.DELETE) {
            // DELETE values are all key values already, so the first keyColumnCount of them are
            // taken in order.
            for (int i = 0; i < config.getKeyColumnCount(); i++) {
                resultValues.add(values.get(i));
            }
        } else {
            // Example: key indexes [0, 2] with UPSERT values [a, b, c] give [a, c].
            for (int columnIndex : config.getKeyColumnIndexes()) {
                resultValues.add(values.get(columnIndex));
            }
        }

        return resultValues.toArray();
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Picks the same values as toValueArray, in the same order, but returns them as a JSON array
     * string.
     */
    public String toJsonArray() {
        JSONArray result = new JSONArray();

        if (operation == Operation.DELETE) {
            for (int i = 0; i < config.getKeyColumnCount(); i++) {
                result.put(values.get(i));
            }
        } else {
            List<Integer> indexMap = config.getKeyColumnIndexes();
            for (int i = 0; i < indexMap.size(); i++) {
                result.put(values.get(indexMap.get(i)));
            }
        }
        return result.toString();
    }

    public Object[] toStoreArray() throws RecordParseException {
        // trailing marker: 2 for upsert, 1 for delete
        int operationType = 1;
        if (operation == Operation.UPSERT) {
            // A full row is required. Example: 3 configured columns with only 2 values parsed
            // throws here.
            if (config.getColumnCount() != values.size()) {
                throw new RecordParseException("Attempt store of not completed record!");
            }
            operationType = 2;
        } else if (config.getKeyColumnCount() != values.size()) {
            throw new RecordParseException("Attempt delete not correctly described record!");
        }
        // Appends to values itself, so the list grows by one entry. Example: 3 columns with UPSERT
        // values [a, b, c] return [a, b, c, 2]. A repeat call then sees 4 values and fails the
        // size check.
        values.add(operationType);
        return values.toArray();
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public enum Operation {
        DELETE, UPSERT
    }
}
