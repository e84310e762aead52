/*
 * Holds one integer constant, set once in the static initializer.
 */
package androidx.lifecycle.o0;

public final class a {
    public static final int a;

    static {
        a = 2131362337;
    }
}
