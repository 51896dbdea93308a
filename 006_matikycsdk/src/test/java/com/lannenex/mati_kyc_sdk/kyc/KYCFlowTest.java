/*
 * Robolectric tests that drive the whole verification flow screen by screen: the host's login
 * button opens KYCActivity, taps and picked files move it through the country, document, photo and
 * video screens, and the result goes back to the host through the callback manager. Start006
 * supplies the helpers for tapping, waiting for a screen, passing time and reading what the server
 * stored per identity. Each flow's outcome is recorded as text, so a single assertEquals checks
 * which callback ran and with what.
 */
package com.lannenex.mati_kyc_sdk.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.WindowManager;
import android.view.View;
import android.widget.TextView;

import com.lannenex.mati_kyc_sdk.LoginError;
import com.lannenex.mati_kyc_sdk.LoginResult;
import com.lannenex.mati_kyc_sdk.MatiCallback;
import com.lannenex.mati_kyc_sdk.MatiCallbackManager;
import com.lannenex.mati_kyc_sdk.MatiLoginManager;
import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.kyc.document.ConfirmDocReadableFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.DocUploadErrorFrag;
import com.lannenex.mati_kyc_sdk.kyc.document.TakeDocPhotoFrag;
import com.lannenex.mati_kyc_sdk.kyc.document.DocumentHintFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.DocumentInfoFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.SelectDocumentFragment;
import com.lannenex.mati_kyc_sdk.kyc.document.UploadSuccessFrag;
import com.lannenex.mati_kyc_sdk.kyc.finish.CloseAppFragment;
import com.lannenex.mati_kyc_sdk.kyc.finish.VerifiedFragment;
import com.lannenex.mati_kyc_sdk.kyc.start.StartDocVerificationFragment;
import com.lannenex.mati_kyc_sdk.kyc.video.VideoRecordFrag;
import com.lannenex.mati_kyc_sdk.kyc.video.VideoUploadErrorFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import app.Start006;

@RunWith(RobolectricTestRunner.class)
public class KYCFlowTest {

    /**
     * The callback appends "cancel", "error" or "success <identity id>", so two callbacks in one
     * test would show up as concatenated text.
     */
    private final StringBuilder mOutcome = new StringBuilder();
    /**
     * The manager that Start006.returnResult feeds the finished activity's result into; it then
     * calls the callback registered in setUp.
     */
    private final MatiCallbackManager mManager = new MatiCallbackManager();

    @Before
    public void setUp() throws Exception {
        Start006.init(RuntimeEnvironment.getApplication());
        // Registered before every test, so each flow's outcome lands in mOutcome.
        MatiLoginManager.getInstance().registerCallback(mManager, new MatiCallback() {
            @Override
            public void onSuccess(LoginResult pLoginResult) {
                mOutcome.append("success ").append(pLoginResult.getIdentityId());
            }

            @Override
            public void onCancel() {
                mOutcome.append("cancel");
            }

            @Override
            public void onError(LoginError pLoginError) {
                mOutcome.append("error");
            }
        });
    }

    /** Presses the host's login button and the start screen's button (identity created). */
    private KYCActivity startFlow(String pConfig) throws Exception {
        Start006.configure(pConfig);
        KYCActivity flow = Start006.pressLogin(Start006.hostWithButton());
        // The start screen's primary action creates the identity; the wait returns once the
        // activity holds its id.
        Start006.tap(flow, R.id.action_primary);
        Start006.await(() -> flow.getUserIdentityId() != null);
        return flow;
    }

    private void uploadPicked(KYCActivity pFlow, byte[] pPicture) throws Exception {
        // The hint screen must be up before a gallery pick is simulated; the primary action on the
        // screen that follows starts the upload.
        Start006.awaitScreen(pFlow, DocumentHintFragment.class);
        Start006.pickFromGallery(pFlow, Start006.file("doc.png", pPicture));
        Start006.tap(pFlow, R.id.action_primary);
    }

    @Test
    public void backOnTheStartScreenCancelsThroughTheCallbackManager() {
        KYCActivity flow = Start006.pressLogin(Start006.hostWithButton());
        assertTrue(Start006.screen(flow) instanceof StartDocVerificationFragment);
        // Back on the very first screen is expected to finish the activity at once.
        flow.onBackPressed();
        assertTrue(flow.isFinishing());
        // The cancel outcome is seen only once the activity result is passed to the manager.
        Start006.returnResult(flow, mManager);
        assertEquals("cancel", mOutcome.toString());
    }

    @Test
    public void usNationalIdNeedsAStateAndUploadsBothSides() throws Exception {
        KYCActivity flow = startFlow("{}");
        Start006.chooseCountry(flow, "United States", null);
        // Without a state the action stays off.
        assertTrue(flow.findViewById(R.id.selected_region_tv_select_country_frag).getVisibility() == View.VISIBLE);
        Start006.tap(flow, R.id.action_primary);
        // Tapping the action without a state is expected to leave the flow on country selection;
        // the class is compared by simple name.
        assertEquals("SelectCountryFrag", Start006.screen(flow).getClass().getSimpleName());
        Start006.tap(flow, R.id.selected_region_tv_select_country_frag);
        Start006.choose(flow, "Texas");
        Start006.passDelay(1000);
        Start006.tap(flow, R.id.action_primary);
        // A national ID has two sides, so the pick, the upload and the success screen repeat twice
        // before the flow reaches the video hint.
        for (int side = 0; side < 2; side++) {
            uploadPicked(flow, Start006.png());
            Start006.awaitScreen(flow, UploadSuccessFrag.class);
            Start006.passDelay(1000);
        }
        Start006.awaitScreen(flow, com.lannenex.mati_kyc_sdk.kyc.video.VideoHintFragment.class);
        // Documents are listed per identity as "type:sides"; one entry with both front and back is
        // expected.
        assertEquals(Arrays.asList("national-id:front,back"), Start006.server().documentsOf(flow.getUserIdentityId()));
    }

    @Test
    public void aRejectedUploadShowsTheServersMessageAndRetakeGoesBackToThePhoto() throws Exception {
        KYCActivity flow = startFlow("{}");
        Start006.chooseCountry(flow, "Mexico", null);
        // An empty picture makes the upload fail, and the server's message is expected verbatim on
        // the error screen.
        uploadPicked(flow, new byte[0]);
        DocUploadErrorFrag error = Start006.awaitScreen(flow, DocUploadErrorFrag.class);
        TextView message = error.requireView().findViewById(R.id.error_message_tv_doc_upload_error_frag);
        assertEquals("Picture is missing", message.getText().toString());
        // Retake is expected to land on DocumentInfoFragment.
        Start006.tap(flow, R.id.action_primary);
        assertTrue(Start006.screen(flow) instanceof DocumentInfoFragment);
        // A Mexican national ID sends the upload tokens the server handed out; both sides go up.
        flow.onBackPressed();
        for (int side = 0; side < 2; side++) {
            uploadPicked(flow, Start006.png());
            Start006.awaitScreen(flow, UploadSuccessFrag.class);
            Start006.passDelay(1000);
        }
        assertEquals(Arrays.asList("national-id:front,back"), Start006.server().documentsOf(flow.getUserIdentityId()));
    }

    @Test
    public void aFailedShotKeepsTheCameraUsableAndTheCamerasPictureIsSavedForConfirmation() throws Exception {
        // A flow requiring only a passport, of which only the front is expected to be stored.
        KYCActivity flow = startFlow("{\"flow\":{\"required\":[\"passport\"]}}");
        Start006.chooseCountry(flow, "Spain", null);
        Start006.awaitScreen(flow, DocumentHintFragment.class);
        Start006.tap(flow, R.id.action_primary);
        TakeDocPhotoFrag camera = Start006.awaitScreen(flow, TakeDocPhotoFrag.class);
        // No preview runs here, so the shot fails and the screen takes touches again.
        camera.requireView().findViewById(R.id.action_capture).performClick();
        // performClick calls the listener directly, whatever the window flags; the check below
        // ensures no touch-blocking flag is left set.
        Start006.idle();
        // Masking with FLAG_NOT_TOUCHABLE gives 0 only when that flag is cleared.
        assertEquals(0, flow.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertTrue(Start006.screen(flow) instanceof TakeDocPhotoFrag);
        // With a back camera and its preview up, the shot is taken: the largest JPEG (1280x960), turned
        // upright by the sensor's 90 degrees, is written as docFront.png and shown for confirmation.
        Start006.passDelay(1000);
        // shoot is expected to report the saved file name and its pixel size; the 90-degree turn
        // swaps 1280x960 into 960x1280.
        assertEquals("docFront.png 960x1280", Start006.shoot(flow));
        assertEquals(0, flow.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Start006.tap(flow, R.id.action_primary);
        Start006.awaitScreen(flow, UploadSuccessFrag.class);
        // After confirming the photo, only the passport front is expected on the server.
        assertEquals(Arrays.asList("passport:front"), Start006.server().documentsOf(flow.getUserIdentityId()));
    }

    @Test
    public void anOptionalProofOfResidencyIsTakenWithTheSystemCamera() throws Exception {
        KYCActivity flow = startFlow("{\"flow\":{\"required\":[],\"optional\":[\"proof-of-residency\"]}}");
        SelectDocumentFragment select = Start006.awaitScreen(flow, SelectDocumentFragment.class);
        ((android.view.ViewGroup) select.requireView().findViewById(R.id.docs_container_ll_select_document_frag)).getChildAt(0).performClick();
        // Tapping the first entry is expected to choose proof of residency, the only document
        // configured.
        Start006.idle();
        Start006.chooseCountry(flow, "Mexico", null);
        Start006.awaitScreen(flow, DocumentHintFragment.class);
        // A camera app is installed; it writes the photo where the FileProvider Uri it is given points.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Grants the camera permission and registers an activity for ACTION_IMAGE_CAPTURE, so the
        // capture intent can be resolved.
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        shadowOf(flow.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Start006.tap(flow, R.id.action_primary);
        // The intent is only recorded, not run; the test plays the camera app itself.
        android.content.Intent capture = shadowOf(flow).peekNextStartedActivityForResult().intent;
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The Uri names the shared folder and file: content://AUTHORITY/mati_global_id_sdk/NAME.
        assertEquals(flow.getString(R.string.authority), output.getAuthority());
        // The Uri path /mati_global_id_sdk/NAME resolved under getFilesDir() lands in the folder
        // FileUtils.getStorageDir returns.
        try (java.io.OutputStream out = new java.io.FileOutputStream(new File(flow.getFilesDir(), output.getPath()))) {
            out.write(Start006.png());
        }
        // RESULT_OK arrives with no data intent; the flow has to go on from the file written at
        // the Uri it handed out.
        shadowOf(flow).receiveResult(capture, Activity.RESULT_OK, null);
        Start006.idle();
        Start006.awaitScreen(flow, DocumentInfoFragment.class);
        Start006.tap(flow, R.id.action_primary);
        Start006.awaitScreen(flow, UploadSuccessFrag.class);
        Start006.passDelay(1000);
        Start006.awaitScreen(flow, com.lannenex.mati_kyc_sdk.kyc.video.VideoHintFragment.class);
        assertEquals(Arrays.asList("proof-of-residency:front"), Start006.server().documentsOf(flow.getUserIdentityId()));
    }

    @Test
    public void aFailedVideoIsRetakenThenVerifiedAndDoneReturnsTheIdentity() throws Exception {
        // With no required documents the test goes straight to recording.
        KYCActivity flow = startFlow("{\"flow\":{\"required\":[]}}");
        // An empty video is expected to be rejected, showing the video error screen.
        Start006.recordAndUpload(flow, new byte[0]);
        Start006.awaitScreen(flow, VideoUploadErrorFrag.class);
        Start006.tap(flow, R.id.action_primary);
        // Retake returns to recording; an MP4 from Start006 then uploads and reaches the verified
        // screen.
        assertTrue(Start006.screen(flow) instanceof VideoRecordFrag);
        Start006.record(flow, Start006.mp4());
        Start006.tap(flow, R.id.action_primary);
        Start006.awaitScreen(flow, VerifiedFragment.class);
        Start006.tap(flow, R.id.action_primary);
        // Done is expected to set RESULT_OK, which the manager turns into onSuccess with the
        // identity id.
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        Start006.returnResult(flow, mManager);
        assertEquals("success " + flow.getUserIdentityId(), mOutcome.toString());
    }

    @Test
    public void closeAsksFirstThenExitCancels() throws Exception {
        KYCActivity flow = startFlow("{}");
        // The close icon sits in the activity's toolbar, not in the current fragment.
        View close = flow.findViewById(R.id.toolbar).findViewById(R.id.image_close);
        close.performClick();
        Start006.idle();
        assertTrue(Start006.screen(flow) instanceof CloseAppFragment);
        // The secondary action on the close screen is expected to return to country selection,
        // where the user was.
        Start006.tap(flow, R.id.action_secondary);
        assertEquals("SelectCountryFrag", Start006.screen(flow).getClass().getSimpleName());
        Start006.passDelay(1000);
        close.performClick();
        Start006.idle();
        // The primary action confirms the exit: the activity finishes with a result intent, which
        // is reported as a cancel.
        Start006.tap(flow, R.id.action_primary);
        assertTrue(flow.isFinishing());
        assertNotNull(shadowOf(flow).getResultIntent());
        Start006.returnResult(flow, mManager);
        assertEquals("cancel", mOutcome.toString());
    }
}
