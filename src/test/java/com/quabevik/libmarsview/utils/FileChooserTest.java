/*
 * Drives the file-chooser paths of a MarsActivity's WebChromeClient under Robolectric, covering
 * the photo dialog, camera and gallery intents, the video chooser, permission requests and the
 * settings dialog. Each test opens the activity through open, which also resets storage roots and
 * grants permissions. It then clicks inputs through choose or chooseSingle, presses dialog views
 * with click, reads started intents past permission requests with started, and feeds results back
 * through the shadow. Answers are collected in order in answers or singleAnswers and compared at
 * the end. The last test runs CompressImageTask on a real JPEG and checks the scaled output's
 * bounds.
 */
package com.quabevik.libmarsview.utils;

import static android.Manifest.permission.*;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import android.widget.TextView;

import com.quabevik.libmarsview.MarsActivity;
import com.quabevik.libmarsview.MarsConfig;
import com.quabevik.libmarsview.MarsView;
import com.quabevik.libmarsview.R;
import com.quabevik.libmarsview.widget.CustomDialog;
import com.quabevik.libmarsview.widget.PhotoPickDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The page's file inputs, the permissions they need and the image compression. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each result handed to the multi-Uri callback, null included, in arrival order.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    /**
     * Each Uri handed to the single-Uri callback, in arrival order.
     */
    private final List<Uri> singleAnswers = new ArrayList<>();
    private ActivityController<MarsActivity> page;
    private MarsActivity activity;

    /** An open page would take a later test's events. */
    @After
    public void close() {
        if (page != null) page.destroy();
    }

    private ShadowActivity open(String... granted) throws Exception {
        // As on a device, the public folders lie in the external storage; FileProvider keeps the
        // roots of the previous test's folders.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is FileProvider's private static map of path strategies; clearing it makes the
        // next lookup rebuild roots from this test's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Permissions are granted before the activity is built, so checks made during setup see
        // them.
        shadowOf(app).grantPermissions(granted);
        MarsConfig.initMarsView(app, "");
        page = Robolectric.buildActivity(MarsActivity.class,
                new Intent(app, MarsActivity.class).putExtra("url", "http://localhost/index.html")).setup();
        activity = page.get();
        return shadowOf(activity);
    }

    private WebView sys() {
        return (WebView) ((MarsView) activity.findViewById(R.id.mars_content)).getMarsCore().getView();
    }

    /** The page's file input of this type is clicked, on a WebView that hands back a single Uri. */
    private void chooseSingle(String type) {
        // The single-Uri overload takes the accept type and an empty capture string.
        shadowOf(sys()).getWebChromeClient().openFileChooser(singleAnswers::add, type, "");
    }

    /** The page's file input of this type is clicked. */
    private void choose(final String type) {
        WebView sys = sys();
        // The params give MODE_OPEN, exactly one accept type, no capture and no intent, so the
        // library builds its own.
        shadowOf(sys).getWebChromeClient().onShowFileChooser(sys, answers::add, new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    /** The next activity started, past the permission requests. */
    private Intent started() {
        Intent intent;
        // Permission requests are recorded as started activities with ACTION_REQUEST_PERMISSIONS;
        // they are skipped, and null means nothing else was started.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** The camera saves its photo where the chooser asked. */
    private static File shoot(Intent chooser) throws Exception {
        // The chooser wraps the capture intent under EXTRA_INTENT. The last segment of its
        // EXTRA_OUTPUT names the file under public Pictures, and creating that file stands for the
        // camera's saved photo.
        Uri out = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        // The non-short-circuit | runs both calls; the check passes if either the folder or the
        // file was newly made.
        assertTrue(photo.getParentFile().mkdirs() | photo.createNewFile());
        return photo;
    }

    private Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    @Test
    public void photoDialogHandsTakenPhotoPickedUriOrNull() throws Exception {
        ShadowActivity shadow = open(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        choose("image/*");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoPickDialog);
        // Take photo closes the dialog before the camera chooser is started.
        assertFalse(click(R.id.tv_take_photo).isShowing());
        Intent chooser = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The camera wrote no file: the page gets nothing.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);

        choose("image/*");
        click(R.id.tv_take_photo);
        chooser = started();
        File photo = shoot(chooser);
        // The photo file now exists, so the same null result answers with that file's Uri.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);

        choose("image/png");
        click(R.id.tv_choose_photo);
        Intent pick = started();
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        chooseSingle("image/*");
        click(R.id.tv_choose_photo);
        shadow.receiveResult(started(), Activity.RESULT_OK, new Intent().setData(picked));
        // The camera returns no data: the single-Uri callback gets the saved photo.
        chooseSingle("image/*");
        click(R.id.tv_take_photo);
        chooser = started();
        File shot = shoot(chooser);
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(picked, Uri.fromFile(shot)), singleAnswers);

        choose("image/*");
        // Cancel closes the dialog and answers null.
        assertFalse(click(R.id.tv_cancel).isShowing());
        choose("image/*");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back also closes the dialog, which answers null too.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        // A later result of another page request answers nothing more.
        shadow.callOnActivityResult(1, Activity.RESULT_CANCELED, null);

        // Five answers in order: the missing photo, the saved photo, the gallery pick, the cancel
        // button and the back key. The unrelated result above added none.
        assertArrayEquals(new Object[]{null, new Uri[]{Uri.fromFile(photo)}, new Uri[]{picked}, null, null},
                answers.toArray());
    }

    @Test
    public void missingPermissionsAnswerNullAndAreAskedCameraFirstThenStorage() throws Exception {
        ShadowActivity shadow = open();
        choose("image/*");
        click(R.id.tv_take_photo);
        // Take photo asks for CAMERA alone, before any storage permission.
        assertArrayEquals(new String[]{CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        // A denied camera request answers that click with null.
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        shadowOf(app).grantPermissions(CAMERA);
        choose("image/*");
        click(R.id.tv_choose_photo);
        // With the camera granted, the gallery path asks for write and read storage together.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);

        assertNull(started());
        shadow.callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        // Each click that lacked a permission answered null once, and no intent was started.
        assertArrayEquals(new Object[]{null, null}, answers.toArray());
    }

    @Test
    public void videoInputStartsVideoChooser() throws Exception {
        ShadowActivity shadow = open(READ_PHONE_STATE, RECORD_AUDIO, CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        choose("video/*");
        // A video input opens no photo dialog and goes straight to a chooser.
        assertNull(ShadowDialog.getLatestDialog());
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent record = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        Uri out = record.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        // A null result answers with the record intent's own EXTRA_OUTPUT Uri.
        assertArrayEquals(new Uri[]{out}, answers.get(0));

        // A picked clip reaches the page as its own Uri, on either callback.
        Uri clip = Uri.parse("content://media/external/video/media/77");
        choose("video/*");
        shadow.receiveResult(started(), Activity.RESULT_OK, new Intent().setData(clip));
        assertArrayEquals(new Uri[]{clip}, answers.get(1));
        chooseSingle("video/*");
        shadow.receiveResult(started(), Activity.RESULT_OK, new Intent().setData(clip));
        assertEquals(singletonList(clip), singleAnswers);
    }

    @Test
    public void storageRefusedForGoodOffersTheAppSettings() throws Exception {
        ShadowActivity shadow = open();
        String[] write = {WRITE_EXTERNAL_STORAGE}, both = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The refused one can still be asked for, the other was granted: no settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // WRITE can still be asked for (rationale true) and READ was granted, so no dialog
        // appears.
        activity.onRequestPermissionsResult(PermissionCheck.REQUEST_CODE_ALL, both,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog());

        // The second one refused for good, though the first was granted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        // WRITE is granted and READ is denied with no rationale shown, which counts as refused for
        // good.
        activity.onRequestPermissionsResult(PermissionCheck.REQUEST_CODE_ALL, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The negative button closes the dialog and starts nothing.
        assertFalse(click(R.id.msg_negative).isShowing());
        assertNull(started());

        // REQUEST_CODE_STORAGE with WRITE denied and no rationale also offers the settings dialog.
        activity.onRequestPermissionsResult(PermissionCheck.REQUEST_CODE_STORAGE, write, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        assertEquals(app.getString(R.string.permission_context),
                ((TextView) dialog.findViewById(R.id.msg_message)).getText().toString());
        click(R.id.msg_positive);
        assertFalse(dialog.isShowing());
        // The positive button opens the app-details settings page for this app's package URI.
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.dorrobex.eplm"), settings.getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressTaskWritesAScaledJpeg() throws Exception {
        // A photo whose sides do not divide by the sample size: JPEG decoders round up.
        File source = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // 1601x801 scaled down by a factor of 4 gives ceil(1601/4) = 401 by ceil(801/4) = 201,
            // the sizes checked below.
            Bitmap.createBitmap(1601, 801, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final List<String> paths = new ArrayList<>();
        // get() waits for the background work; the idle below runs the callback that adds each
        // path.
        new CompressImageTask(paths::add).execute(source.getPath()).get();
        // A missing source makes the task report a null path.
        new CompressImageTask(paths::add).execute(new File(app.getCacheDir(), "none.png").getPath()).get();
        shadowOf(Looper.getMainLooper()).idle();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size and type, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(paths.get(0))) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(401, bounds.outWidth);
        assertEquals(201, bounds.outHeight);
        assertNull(paths.get(1));
    }
}
