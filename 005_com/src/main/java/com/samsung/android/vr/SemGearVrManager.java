package com.samsung.android.vr;

/**
 * The public type of the VR manager that the platform hands out; GearVrManager implements it.
 */
public interface SemGearVrManager {
}
