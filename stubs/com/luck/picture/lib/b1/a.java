// Stand-in for PictureSelector's PictureMimeType (not served): media type codes.
package com.luck.picture.lib.b1;

public class a {
    public static int q() { return 1; }

    public static int s() { return 2; }
}
