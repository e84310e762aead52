/*
 * Models a three-part numeric version that orders component by component, comparing major first,
 * then minor, then patch. equals, hashCode and toString all use the same three numbers. parse and
 * the nested Adapter turn dotted text such as "8.4.0" into an instance, or into null when the text
 * does not fit. The @JsonClass annotation separately has Moshi generate an adapter for the object
 * form.
 */
package com.lanritec.mobileclient.sdk.utils

import com.lanritec.mobileclient.sdk.log.Logger
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonClass
import com.squareup.moshi.ToJson

@JsonClass(generateAdapter = true)
class Version(
    val major: Int = 0,
    val minor: Int = 0,
    val patch: Int = 0
): Comparable<Version> {

    /**
     * A negative component throws IllegalArgumentException, while zero is accepted.
     */
    init {
        require(major >= 0) { "Major version must be a positive number" }
        require(minor >= 0) { "Minor version must be a positive number" }
        require(patch >= 0) { "Patch version must be a positive number" }
    }

    /**
     * The first component that differs decides the result. Example: 8.3.9 against 8.4.0 stops at
     * minor, because 3 < 4, and returns -1 without looking at patch.
     */
    override fun compareTo(other: Version): Int {
        if (major > other.major) {
            return 1
        }

        if (major < other.major) {
            return -1
        }

        if (minor > other.minor) {
            return 1
        }

        if (minor < other.minor) {
            return -1
        }

        if (patch > other.patch) {
            return 1
        }

        if (patch < other.patch) {
            return -1
        }

        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false

        return major == other.major && minor == other.minor && patch == other.patch
    }

    /**
     * Combines the three parts so that equal versions hash the same. Example: 8.4.0 gives
     * (8*31+4)*31+0 = 7812.
     */
    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        /**
         * Parses a version string in the format major.minor.patch.
         * Returns null if the string cannot be parsed.
         */
        fun parse(version: String): Version? {
            var parsedVersion: Version? = null

            // The string must split into exactly three dot-separated tokens. Example: "8.4" yields
            // two tokens, logs a warning and returns null, and "8.x.0" fails toInt and also
            // returns null.
            version.split(".").also { tokens ->
                if (tokens.size != 3) {
                    Logger.warn("Version", "Cannot parse version string: $version")
                } else {
                    try {
                        parsedVersion = Version(tokens[0].toInt(), tokens[1].toInt(), tokens[2].toInt())
                    } catch (e: NumberFormatException) {
                        Logger.error("Version", "Cannot parse version string: $version", e)
                    }
                }
            }

            return parsedVersion
        }
    }

    /**
     * Lets Moshi read a version written as a dotted string. A malformed string becomes null
     * instead of an error, and writing through this adapter always throws.
     */
    class Adapter {

        @FromJson
        fun fromJson(version: String): Version? = Version.parse(version)

        @ToJson
        fun toJson(version: Version): Any = throw NotImplementedError("Required by moshi:1.12.0 even when it's not used anywhere.")
    }
}
