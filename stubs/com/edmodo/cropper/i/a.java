// Stand-in for the cropper demo's aspect-ratio item (not in cropper 1.0.1): ratio x:y, fixed or free.
package com.edmodo.cropper.i;

public class a {
    private final int x, y;
    private final boolean fixed;

    public a(int x, int y, boolean fixed) { this.x = x; this.y = y; this.fixed = fixed; }

    public int a() { return x; }

    public int b() { return y; }

    public boolean e() { return fixed; }
}
