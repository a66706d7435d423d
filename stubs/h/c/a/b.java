// Stand-in for the permission library's callback (not served): denied / granted answers.
package h.c.a;

import java.util.List;

public interface b {
    void a(List<String> denied, boolean never);

    void b(List<String> granted, boolean all);
}
