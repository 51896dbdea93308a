/*
 * Holds only a package-visible compile-time flag; fixed at false, it keeps that logging off
 * wherever it is read.
 */
package com.samsung.android.virtualspace;

/**
 * Entry point of the virtual space API; the platform hands out SemVirtualSpaceSession objects over
 * its sessions. DEBUG turns on the API's debug logging.
 */
public class SemVirtualSpaceManager {
    static final boolean DEBUG = false;
}
