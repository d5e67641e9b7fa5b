// Stand-in for Material's ViewUtils.RelativePadding (Material is not on the class path): a view's
// padding as start a, top b, end c and bottom d.
package com.google.android.material.internal;

public class m0_2 {
    public int a;
    public int b;
    public int c;
    public int d;

    public m0_2(int start, int top, int end, int bottom) {
        this.a = start;
        this.b = top;
        this.c = end;
        this.d = bottom;
    }
}
