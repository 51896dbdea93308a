/*
 * Lets the user pick an image through a system chooser and delivers it as a Bitmap. pickImage
 * stores the callback in a static field and starts the chooser with a fixed request code. The host
 * Activity must then pass its onActivityResult to this class. Only one pick can be pending,
 * because a new call replaces the stored callback.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.IOException;

public class PickImageHelper {
    private static final int REQUEST_CODE = 21;

    public interface Callback {
        void onImagePicked(Bitmap pBitmap);
    }

    private static Callback sCallback;

    /**
     * Any callback still waiting is replaced, so it will never be called.
     */
    public static void pickImage(Activity pActivity, @NonNull Callback pCallback) {
        sCallback = pCallback;
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pActivity.startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), REQUEST_CODE);
    }

    /**
     * Returns true when the result belongs to this helper and so is consumed, and false otherwise.
     * The callback gets a Bitmap, or null on cancel, missing data, or a failed read.
     */
    public static boolean onActivityResult(Context pContext, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // A result that arrives after the callback was cleared is still consumed, but nothing
            // is delivered.
            if (sCallback == null) {
                return true;
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data == null ? null : data.getData();
                try {
                    Bitmap bitmap = selectedImageUri == null ? null : MediaStore.Images.Media.getBitmap(pContext.getContentResolver(), selectedImageUri);
                    sCallback.onImagePicked(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    sCallback.onImagePicked(null);
                }
            } else {
                sCallback.onImagePicked(null);
            }
            // Clearing the callback here means it fires at most once for each pick.
            sCallback = null;
            return true;
        } else {
            return false;
        }
    }
}
