// Stand-in for the video editor library's crop/clip/rotate processor (not served): builds an ffmpeg command.
package editor;

import ffmpeg.FFmpeg;
import ffmpeg.OnEditorListener;
import java.util.ArrayList;
import java.util.List;

public class CropProcessor {
    public static class EncodeOptions {
        final String outPath;

        public EncodeOptions(String outPath) { this.outPath = outPath; }
    }

    public static void execute(CropParams p, EncodeOptions o, OnEditorListener l) {
        List<String> a = new ArrayList<>();
        if (p.clip && p.start > 0) { a.add("-ss"); a.add(String.valueOf(p.start)); }
        boolean crop = p.w > 0 && p.h > 0;
        if (crop) a.add("-noautorotate"); // the crop rectangle is in stored (unrotated) frame coordinates
        a.add("-i");
        a.add(p.path);
        if (p.clip && p.length > 0) { a.add("-t"); a.add(String.valueOf(p.length)); }
        List<String> f = new ArrayList<>();
        if (crop) f.add("crop=" + even(p.w) + ":" + even(p.h) + ":" + even(p.x) + ":" + even(p.y));
        if (p.mirror) f.add("hflip");
        if (p.rotation == 90) f.add("transpose=1");
        else if (p.rotation == 180) f.add("hflip,vflip");
        else if (p.rotation == 270) f.add("transpose=2");
        if (!f.isEmpty()) { a.add("-vf"); a.add(String.join(",", f)); }
        a.add("-c:a");
        a.add("aac");
        a.add(o.outPath);
        FFmpeg.execute(a, l);
    }

    private static int even(float v) { return Math.max(0, (int) v) / 2 * 2; }
}
