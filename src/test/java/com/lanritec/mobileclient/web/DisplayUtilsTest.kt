/*
 * Checks that dp and px conversions follow the density of the current resources, switching
 * Robolectric qualifiers from xxhdpi to hdpi within one test.
 */
package com.lanritec.mobileclient.web

import com.lanritec.mobileclient.sdk.utils.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DisplayUtilsTest {
    @Test
    @Config(qualifiers = "xxhdpi")
    fun convertsByTheDensityOfTheResources() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(30, DisplayUtils.dpToPx(context, 10))
        assertEquals(15, DisplayUtils.pxToDp(context, 45))
        assertEquals(3, DisplayUtils.dpToPx(context, 1))

        RuntimeEnvironment.setQualifiers("hdpi")
        assertEquals(15, DisplayUtils.dpToPx(context, 10))
        // At hdpi the factor is 1.5: 10 dp gives 15 px, while 10 px gives 6.67 dp, which the
        // expected 6 shows is cut down rather than rounded.
        assertEquals(6, DisplayUtils.pxToDp(context, 10))
    }
}
