/*
 * Holds four integer constants with consecutive values, assigned once in the static initializer in
 * small, medium, large, extra-large order.
 */
package com.lanritec.mobileclient.sdk;

public final class SdkIconIds {
    public static final int iconLarge;
    public static final int iconMedium;
    public static final int iconSmall;
    public static final int iconXLarge;

    static {
        iconSmall = 2131230847;
        iconMedium = 2131230848;
        iconLarge = 2131230849;
        iconXLarge = 2131230850;
    }
}
