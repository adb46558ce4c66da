/*
 * Robolectric tests for GCImagePickActivity, which lists image files with titles, adds new ones
 * from the camera or the gallery, scales them with CameraUtils, asks for a title, removes rows
 * after confirmation and returns paths and titles on back. Tests start it with optional "paths"
 * and "titles" extras, write real PNG files with writeImage, press its buttons and feed results
 * through the shadow activity. Background tasks run inline by default, but their results are
 * posted to the main looper, so the helpers idle the looper before reading rows or dialogs. The
 * last test checks the CameraUtils sample-size rule directly.
 */
package de.brineRia.app.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.brineRia.app.Utils.CameraUtils;
import de.brineRia.app.Utils.R;
import de.brineRia.app.adapter.FileStringArrayAdapter;

@RunWith(RobolectricTestRunner.class)
public class GCImagePickActivityTest {

    private GCImagePickActivity activity;

    @Before
    public void runTasksAtOnce() {
        // onPostExecute still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stands in for the device's media store, which scans the camera intent's file and hands its URI back. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(final String method, final String arg, final Bundle extras) {
            final Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The other provider operations do nothing and return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static File writeImage(final String name, final int width, final int height) throws IOException {
        // Files go to the app's cache directory, and a file with the same name is overwritten.
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size is compressed as PNG; the quality argument has no
            // effect for the lossless PNG format.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int[] size(final String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] { options.outWidth, options.outHeight };
    }

    private ActivityController<GCImagePickActivity> controller;

    private void start(final Intent intent) {
        controller = Robolectric.buildActivity(GCImagePickActivity.class, intent).setup();
        activity = controller.get();
    }

    private ListView list() {
        return activity.findViewById(R.id.ac_anhang_list);
    }

    private String rowTitle(final int position) {
        // Idling applies posted adapter changes and layout before the row's child view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list().getChildAt(position).findViewById(R.id.ac_anhang_listitem_name)).getText().toString();
    }

    private static void click(final AlertDialog dialog, final int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerTitle(final String title) {
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.anhang_dialog_filename_title), shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.anhang_dialog_filename_text)).setText(title);
        // An empty title presses the negative button; the gallery test shows that the image is
        // still kept, with an empty title.
        click(dialog, title.isEmpty() ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void opensWithGivenImagesAndTitles() throws IOException {
        final File rathaus = writeImage("rathaus.png", 40, 30);
        // The first path does not exist: it is dropped together with its title, which leaves one
        // row titled Rathaus.
        start(new Intent().putExtra("paths", new String[] { "/gibt/es/nicht.jpg", rathaus.getAbsolutePath() }).putExtra("titles", new String[] { "Fehlt", "Rathaus" }));
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Rathaus", rowTitle(0));
        final ImageView image = list().getChildAt(0).findViewById(R.id.ac_anhang_listitem_image);
        // The 40×30 image keeps its own width of 40 in the row.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());

        // An adapter shows the files it is built with
        final ArrayList<File> files = new ArrayList<>(List.of(rathaus));
        // Built directly with a file list, outside the activity's own list, the adapter makes a
        // row that shows the image at width 40.
        final View row = new FileStringArrayAdapter(activity, R.layout.listitem_anhang, files).getView(0, null, list());
        assertEquals(40, ((ImageView) row.findViewById(R.id.ac_anhang_listitem_image)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void cameraPhotoIsScaledListedAndTitled() throws IOException {
        final ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.kamera";
        camera.activityInfo.name = "Kamera";
        // A resolvable camera activity is registered; without one the camera button starts
        // nothing, as the test without a camera app shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Calls to the media store authority now reach MediaStoreStandIn above.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        start(new Intent());

        activity.findViewById(R.id.ac_anhang_bt_camera).performClick();
        final Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        final File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The photo target is a file in the Wernigerode directory on external storage, the path
        // that FileUtils.createNewFileInAppDirectory builds.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Wernigerode"), photo.getParentFile());
        // A 1600×1200 PNG is moved into the target to act as the camera's photo.
        writeImage("groß.png", 1600, 1200).renameTo(photo);

        // The screen is recreated while the camera app is open
        controller.recreate();
        activity = controller.get();
        // The result is delivered to the recreated instance, which still knows the target file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        answerTitle("Marktplatz");
        assertEquals("Marktplatz", rowTitle(0));
        // The photo is halved once, from 1600×1200 to 800×600, and the photo file itself is
        // overwritten with the smaller image.
        assertArrayEquals(new int[] { 800, 600 }, size(photo.getPath()));
        assertEquals((byte) 0xFF, Files.readAllBytes(photo.toPath())[0]);
        assertEquals((byte) 0xD8, Files.readAllBytes(photo.toPath())[1]);

        // The camera app wrote nothing: no row and no title question
        SystemClock.sleep(1000);
        activity.findViewById(R.id.ac_anhang_bt_camera).performClick();
        // With invalid data disallowed, decoding the unwritten target gives null instead of a
        // made-up bitmap; the flag is restored right after.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list().getAdapter().getCount());
        // There is still one row, and the dialog count stays at the single title question from the
        // first photo.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void galleryImageIsCopiedScaledAndListed() throws IOException {
        start(new Intent());
        activity.findViewById(R.id.ac_anhang_bt_gallery).performClick();
        final Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        final File original = writeImage("schloss.png", 2000, 1400);
        // Each task runs on its own thread and is joined, so the background work finishes off the
        // main thread before receiveResult returns, while its posted result still waits on the
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            final Thread background = new Thread(task);
            background.start();
            try {
                background.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        // ListView requires its adapter's data to change on the main thread only
        assertEquals(0, list().getAdapter().getCount());
        // Idling here applies the posted result and shows the title question; cancelling it keeps
        // the image with an empty title.
        answerTitle("");
        assertEquals(1, activity.fileList.size());
        assertEquals("", rowTitle(0));
        final File copy = activity.fileList.get(0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Wernigerode"), copy.getParentFile());
        // Only the copy is scaled: 2000×1400 is halved once to 1000×700, while the source file
        // keeps its size.
        assertArrayEquals(new int[] { 1000, 700 }, size(copy.getPath()));
        assertArrayEquals(new int[] { 2000, 1400 }, size(original.getPath()));
    }

    @Test
    public void noCameraAppOrCancelledGalleryAddsNothing() {
        start(new Intent());
        activity.findViewById(R.id.ac_anhang_bt_camera).performClick();
        // No activity resolves the capture intent here, so the camera button launches nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.ac_anhang_bt_gallery).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled pick adds no row and asks for no title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list().getAdapter().getCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappedRowIsRemovedAfterConfirmation() throws IOException {
        final File a = writeImage("a.png", 20, 20);
        final File b = writeImage("b.png", 20, 20);
        start(new Intent().putExtra("paths", new String[] { a.getPath(), b.getPath() }).putExtra("titles", new String[] { "A", "B" }));
        // Clicking the first row asks for confirmation before removing it.
        list().performItemClick(null, 0, 0);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.anhang_dialog_delete_title), shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("B", rowTitle(0));
        // Only the row is removed; the file on disk is kept.
        assertTrue(a.isFile());
    }

    @Test
    public void backReturnsPathsAndTitles() throws IOException {
        final File a = writeImage("a.png", 20, 20);
        start(new Intent().putExtra("paths", new String[] { a.getPath() }).putExtra("titles", new String[] { "A" }));
        // Back returns RESULT_OK with the absolute paths and the titles in list order.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[] { a.getAbsolutePath() }, shadowOf(activity).getResultIntent().getStringArrayExtra("paths"));
        assertArrayEquals(new String[] { "A" }, shadowOf(activity).getResultIntent().getStringArrayExtra("titles"));

        start(new Intent());
        // The back button also finishes, and with no images the titles extra is an empty array
        // rather than null.
        activity.findViewById(R.id.ac_anhang_bt_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultIntent().getStringArrayExtra("titles").length);
    }

    @Test
    public void scalingKeepsAtLeastTheAskedSize() throws IOException {
        // A 400×300 image asked for 800×600 is already smaller, so it stays at sample size 1 and
        // is not enlarged. For 3000×2000, halving once gives 1500×1000, which is still at least
        // 800×600; halving again would give a width of 750, below 800, so the sample size stops at
        // 2.
        assertArrayEquals(new int[] { 400, 300 }, sizeOf(CameraUtils.decodeSampledBitmapFromFile(writeImage("klein.png", 400, 300).getPath(), 800, 600)));
        assertArrayEquals(new int[] { 1500, 1000 }, sizeOf(CameraUtils.decodeSampledBitmapFromFile(writeImage("breit.png", 3000, 2000).getPath(), 800, 600)));
        // 1700×2600 halves to 850×1300; a second halving would give a width of 425, so the width
        // alone stops it even though the height would allow more.
        assertArrayEquals(new int[] { 850, 1300 }, sizeOf(CameraUtils.decodeSampledBitmapFromFile(writeImage("hoch.png", 1700, 2600).getPath(), 800, 600)));
    }

    private static int[] sizeOf(final Bitmap bitmap) {
        return new int[] { bitmap.getWidth(), bitmap.getHeight() };
    }
}
