/*
 * Each constant pairs its SQLite column type with a parser from text. BOOLEAN accepts only exactly
 * "true" or "false".
 */
package com.lanritec.mobile.offline.clientstore.httpmapsreplicator.type

/**
 * Column types of the replicated tables, with the SQLite type that stores them.
 */
enum class ValueType(val sqlType: String, private val parser: (String) -> Any) {
    TEXT("TEXT", { it }),
    INTEGER("INTEGER", String::toLong),
    DECIMAL("REAL", String::toDouble),
    BOOLEAN("INTEGER", { it.toBooleanStrictOrNull() ?: throw IllegalArgumentException() });

    /**
     * A null value stays null.
     */
    @Throws(ValueTypeException::class)
    fun parse(value: String?): Any? = try {
        value?.let(parser)
    } catch (e: IllegalArgumentException) {
        // NumberFormatException is an IllegalArgumentException, so INTEGER.parse("12a") ends here
        // as "'12a' is not a valid integer".
        throw ValueTypeException("'$value' is not a valid ${name.lowercase()}")
    }
}
