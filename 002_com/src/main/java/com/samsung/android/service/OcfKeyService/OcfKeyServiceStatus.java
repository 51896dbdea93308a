/*
 * Turns raw integer results into three outcomes, with one mapping for each source.
 */
package com.samsung.android.service.OcfKeyService;

/**
 * Outcome of an OCF key service or key-agent call. The OCF key service returns 0 on success; the
 * agent returns a length (0 or more) on success and KEY_NOT_EXISTED when no key was injected yet.
 */
enum OcfKeyServiceStatus {
    NO_ERROR,
    OPERATION_FAILED,
    NEED_KEY_INJECTION;

    private static final int KEY_NOT_EXISTED = -20;

    static OcfKeyServiceStatus convertOcfKeyServiceResult(int result) {
        // Only exactly 0 is success here: 5 gives OPERATION_FAILED.
        return result == 0 ? NO_ERROR : OPERATION_FAILED;
    }

    static OcfKeyServiceStatus convertSkpmResult(int result) {
        // Any non-negative length is success: 32 gives NO_ERROR, -20 gives NEED_KEY_INJECTION and
        // -1 gives OPERATION_FAILED.
        if (result >= 0) {
            return NO_ERROR;
        }
        return result == KEY_NOT_EXISTED ? NEED_KEY_INJECTION : OPERATION_FAILED;
    }
}
