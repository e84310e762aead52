/*
 * Reads and writes Version as a JSON object with integer fields major, minor and patch. fromJson
 * walks the object's names, skips unknown ones and records in a bit mask which of the three fields
 * it has seen. If all three were present it calls the primary constructor. Otherwise it calls
 * Kotlin's synthetic defaults constructor, found by reflection, which gives each missing field its
 * declared default of zero. toJson always writes the three fields in a fixed order.
 */
package com.lanritec.mobileclient.sdk.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("RemoveExplicitTypeArguments")
internal class VersionJsonAdapter(moshi: Moshi) : JsonAdapter<Version>() {
    /**
     * selectName returns 0 for major, 1 for minor, 2 for patch and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("major", "minor", "patch")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "major")
    @Volatile
    private var constructorRef: Constructor<Version>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Version)"
    override fun fromJson(reader: JsonReader): Version {
        var major: Int = 0
        var minor: Int = 0
        var patch: Int = 0
        // All bits start set, and reading a field clears its bit: bit 0 for major, bit 1 for
        // minor, bit 2 for patch.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a field throws instead of falling back to the
                    // default.
                    major = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("major",
                            "major", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    minor = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minor",
                            "minor", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    patch = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("patch",
                            "patch", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with bits 0 to 2 cleared, which means every field was read. Example:
        // with only major and patch present, bit 1 stays set and the mask is 0xfffffffa, so the
        // defaults constructor runs and minor becomes 0.
        return if (mask0 == 0xfffffff8.toInt()) {
            Version(
                    major = major,
                    minor = minor,
                    patch = patch
            )
        } else {
            @Suppress("DEPRECATION")
            var localConstructor: Constructor<Version>? = constructorRef
                    if (localConstructor == null) {
                        localConstructor = Version::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        this.constructorRef = localConstructor
                    }
            // mask0 tells the synthetic constructor which arguments to replace with defaults, and
            // the trailing null fills its marker parameter.
            localConstructor!!.newInstance(major, minor, patch, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Version?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("major")
        intAdapter.toJson(writer, value.major)
        writer.name("minor")
        intAdapter.toJson(writer, value.minor)
        writer.name("patch")
        intAdapter.toJson(writer, value.patch)
        writer.endObject()
    }
}
