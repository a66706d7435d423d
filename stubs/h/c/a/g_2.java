// Stand-in for the permission library's request builder (not served): real runtime permission check and request.
package h.c.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public class g_2 {
    private static final AtomicInteger seq = new AtomicInteger();
    private final ComponentActivity activity;
    private String[] perms = new String[0];

    private g_2(ComponentActivity activity) { this.activity = activity; }

    public static g_2 e(Activity activity) { return new g_2((ComponentActivity) activity); }

    public g_2 c(String... perms) { this.perms = perms; return this; }

    @SuppressWarnings("unchecked")
    public void d(b cb) {
        boolean all = true;
        for (String p : perms) all &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        if (all) { cb.b(new ArrayList<>(Arrays.asList(perms)), true); return; }
        ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register("h.c.a.perm" + seq.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    holder[0].unregister();
                    List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
                    boolean never = true;
                    for (String p : perms) {
                        if (Boolean.TRUE.equals(result.get(p))) granted.add(p);
                        else {
                            denied.add(p);
                            never &= !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                        }
                    }
                    if (denied.isEmpty()) cb.b(granted, true); else cb.a(denied, never);
                });
        holder[0].launch(perms);
    }
}
