/*
 * Holds three integer constants, each assigned once in the static initializer and never changed
 * afterwards.
 */
package b.resources;

public final class ViewIds {
    public static final int firstViewId;
    public static final int secondViewId;
    public static final int thirdViewId;

    static {
        firstViewId = 2131362005;
        secondViewId = 2131362248;
        thirdViewId = 2131362339;
    }
}
