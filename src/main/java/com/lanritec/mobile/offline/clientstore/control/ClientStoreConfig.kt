/*
 * Describes one replicated table for SqlHelper and RecordReader, whose columns are reached only by
 * index.
 */
package com.lanritec.mobile.offline.clientstore.control

import com.lanritec.mobile.offline.clientstore.httpmapsreplicator.type.ValueType

/**
 * One replicated table: its columns in stream order and the indexes of its key columns.
 */
class ClientStoreConfig(val tableName: String, private val columns: List<Column>, val keyColumnIndexes: List<Int>) {
    val columnCount
        get() = columns.size

    val keyColumnCount
        get() = keyColumnIndexes.size

    /**
     * index must be within 0 until columnCount, or the List lookup throws
     * IndexOutOfBoundsException.
     */
    fun getColumnName(index: Int) = columns[index].name

    fun getColumnType(index: Int) = columns[index].type

    class Column(val name: String, val type: ValueType)
}
