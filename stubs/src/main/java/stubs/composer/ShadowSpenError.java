package stubs.composer;

import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side's last-error slot behind SpenError.getError: the native host
 * shadows leave the code of a failed call here, per thread.
 */
@Implements(value = SpenError.class, isInAndroidSdk = false)
public class ShadowSpenError {
    private static final ThreadLocal<Integer> ERROR = ThreadLocal.withInitial(() -> SpenError.E_NONE);

    public static void setError(int errno) {
        ERROR.set(errno);
    }

    @Implementation
    protected static int getError() {
        return ERROR.get();
    }
}
