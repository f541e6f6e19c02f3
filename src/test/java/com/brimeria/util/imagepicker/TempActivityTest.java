/*
 * Checks the image picker's helper activity, which finds its PickerManager through the
 * PickerManagerHolder singleton. start puts a manager there before building the activity, and
 * dropManager clears it after each test so no manager leaks into the next. The manager's callback
 * copies the chosen URI into picked, which the tests assert on. Gallery picks go through a storage
 * permission request (code 201) and then a GET_CONTENT request for images (code 200). Camera picks
 * start IMAGE_CAPTURE with an output URI, and that URI is the one handed back.
 */
package com.brimeria.util.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Job 32: the image picker helper. */
@RunWith(RobolectricTestRunner.class)
public class TempActivityTest {

    private final List<Uri> picked = new ArrayList<>();
    private PickerManager manager;

    private TempActivity start(boolean fromCamera) {
        // The lambda reads manager when it runs, after the assignment, so it can use the manager
        // being built; it records whatever URI that manager holds at callback time.
        manager = new PickerManager(() -> picked.add(manager.getImageUri()), fromCamera);
        PickerManagerHolder.getInstance().setPickerManager(manager);
        // setup drives the activity through its start-up, so the tests read the request it made
        // right after this returns.
        return Robolectric.buildActivity(TempActivity.class).setup().get();
    }

    @After
    public void dropManager() {
        PickerManagerHolder.getInstance().setPickerManager(null);
    }

    @Test
    public void galleryPickAsksForPermissionAndHandsBackTheUri() {
        TempActivity activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant is delivered by hand; Robolectric does not answer a permission request on its
        // own.
        activity.onRequestPermissionsResult(201, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(200, pick.requestCode);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The data URI of this result is what the manager is expected to report.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAlreadyAllowedTakesThePhotoWhereItWasTold() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TempActivity activity = start(true);
        // With CAMERA already granted, no permission question is asked and the camera starts at
        // once.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A null result intent: the photo location must come from the EXTRA_OUTPUT URI given to
        // the camera.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked.get(0));
    }

    @Test
    public void cameraAnsweringWithAnEmptyIntentStillHandsBackThePhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TempActivity activity = start(true);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result intent with no data must not be taken as the image; the output URI still wins.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked.get(0));
    }

    @Test
    public void refusedPermissionOrCancelledPickClosesWithoutAnImage() {
        TempActivity refused = start(false);
        refused.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial finishes the activity straight away.
        assertTrue(refused.isFinishing());
        // the last thing started is still the permission question: no picker
        assertEquals(201, shadowOf(refused).getNextStartedActivityForResult().requestCode);

        // Granting first skips the question, so the picker starts immediately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TempActivity cancelled = start(false);
        Intent pick = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        // Cancelling finishes without a callback, so picked stays empty after both cases.
        shadowOf(cancelled).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertTrue(picked.isEmpty());
    }
}
