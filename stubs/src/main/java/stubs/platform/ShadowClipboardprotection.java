/*
 * Stand-in for the clipboard protection's native library (the jniCLP* natives of Clipboardprotection,
 * a native host; no library is named in the tree). It keeps the process entries stored with
 * jniCLPstorePinfo (pid, package, uid) in memory and answers from them: jniCLPcheckPinfo gives
 * PINFO_CHECK_SUCCESS (1) for a stored pid/package/uid and PINFO_CHECK_NO_INFO (2) otherwise;
 * jniCLPfivecheck passes a pid that has a stored entry.
 */
package stubs.platform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.sec.android.clipboardprotection.Clipboardprotection", isInAndroidSdk = false)
public class ShadowClipboardprotection {
    private static final int PINFO_CHECK_SUCCESS = 1;
    private static final int PINFO_CHECK_NO_INFO = 2;
    private static final Map<Long, String> entries = new HashMap<>();

    private static String entry(String pkg, long uid) {
        return pkg + "/" + uid;
    }

    @Implementation
    protected static synchronized void jniCLPstorePinfo(long inputpid, String inputpkg, long inputpuid) {
        entries.put(inputpid, entry(inputpkg, inputpuid));
    }

    @Implementation
    protected static synchronized int jniCLPcheckPinfo(long inputpid, String inputpkg, long inputpuid) {
        return entry(inputpkg, inputpuid).equals(entries.get(inputpid)) ? PINFO_CHECK_SUCCESS : PINFO_CHECK_NO_INFO;
    }

    @Implementation
    protected static synchronized boolean jniCLPfivecheck(long inputpid) {
        return entries.containsKey(inputpid);
    }

    @Resetter
    public static synchronized void reset() {
        entries.clear();
    }
}
