/*
 * Empty activity with no behaviour of its own.
 */
package com.lannenex.mati_kyc_sdk.camera;

import androidx.appcompat.app.AppCompatActivity;

public class CameraActivity extends AppCompatActivity {
}
