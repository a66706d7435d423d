// Stand-in for the video editor library (not served): runs Debian's ffmpeg program off the main thread.
package ffmpeg;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.util.*;

public class FFmpeg {
    public static void execute(String cmd, long durationMs, OnEditorListener l) {
        execute(Arrays.asList(cmd.trim().split("\\s+")), l);
    }

    public static void execute(List<String> args, OnEditorListener l) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner"));
        cmd.addAll(args);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok;
            try {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
                File out = new File(args.get(args.size() - 1));
                ok = p.waitFor() == 0 && out.length() > 0;
            } catch (Exception e) { ok = false; }
            boolean success = ok;
            main.post(() -> { if (l == null) return; if (success) l.onSuccess(); else l.onFailure(); });
        }, "ffmpeg").start();
    }
}
