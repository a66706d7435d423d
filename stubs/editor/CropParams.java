// Stand-in for the video editor library's crop parameters (not served): clip range, crop rectangle, rotation/mirror.
package editor;

public class CropParams {
    final String path;
    int start, length, rotation;
    float w, h, x, y;
    boolean clip, mirror;

    public CropParams(String path) { this.path = path; }

    public void clip(int startSec, int lengthSec) { clip = true; start = startSec; length = lengthSec; }

    public void crop(float w, float h, float x, float y) { this.w = w; this.h = h; this.x = x; this.y = y; }

    public void setMode(int rotation, boolean mirror) { this.rotation = rotation; this.mirror = mirror; }
}
