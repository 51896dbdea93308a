/*
 * Holds the event-name strings sent to analytics at verification milestones.
 */
package com.lannenex.mati_kyc_sdk.utils;

public class MixpanelEvents {
    public static final String INIT_SCREEN_CLICKED = "mati_verification_start";

    /**
     * These mark the start of the liveness step and of each document kind.
     */
    public static final String LIVENESS_RECORD_START = "mati_liveness_start";
    public static final String NATIONAL_ID_START = "mati_national_id_start";
    public static final String PASSPORT_START = "mati_passport_start";
    public static final String DRIVING_LICENSE_START = "mati_driver_license_start";
    public static final String RESIDENCY_PROOF_START = "mati_por_start";
    public static final String FINISH_BUTTON_CLICKED = "mati_verification_finished";
    public static final String CANCEL_CONFIRMED = "mati_cancel_confirm";
}
