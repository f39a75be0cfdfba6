/*
 * Robolectric tests that open alice's chat with bob and work the screens the chat starts: the file
 * picker, the gallery and the camera record screen. Two shadows registered in @Config replace
 * Camera.takePicture and MediaRecorder.stop, so those screens get a picture and a recorded file.
 * mediaStore registers a provider under the media store authority, so the gallery lists one photo.
 * Each test clicks a chat button, builds the started screen with open, works it, and hands its
 * result back with returnToChat. received then waits for bob's message and for the upload's taskId
 * to appear on the IM file server.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;
import com.branoro.videorecord.record.CameraActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device screens alice's chat with bob opens, run as the user works them: the file picker,
 * the image chooser (the phone's media store) and the record screen on the stand-in camera and
 * recorder; what they return goes up to the file server and reaches bob.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class,
        shadows = {ChatDeviceJobsTest.PictureCamera.class, ChatDeviceJobsTest.FileMediaRecorder.class})
public class ChatDeviceJobsTest {

    /** The camera's shutter delivers a JPEG of the scene (Robolectric's camera delivers none). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Calls only the JPEG callback, once, with a 320x240 scene compressed at quality 90; the
         * shutter and raw callbacks are never called and the camera argument is null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // A caller that passes no JPEG callback gets nothing.
            if (jpeg != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                scene(320, 240).compress(Bitmap.CompressFormat.JPEG, 90, out);
                jpeg.onPictureTaken(out.toByteArray(), null);
            }
        }
    }

    /** The recorder's encoder: stopping leaves the recorded clip in the output file. */
    @Implements(MediaRecorder.class)
    public static class FileMediaRecorder extends ShadowMediaRecorder {
        /**
         * Called when recording stops, so a test can check the upload size, 8192, and the screen
         * can read a first frame.
         */
        @Implementation
        protected void stop() {
            // The base shadow's stop runs first.
            super.stop();
            // getOutputPath is the path the app set as the output file; 8192 zero bytes are
            // written there.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[8192]);
            } catch (java.io.IOException e) {
                // stop declares no checked exception, so a write failure is rethrown unchecked and
                // fails the test.
                throw new IllegalStateException(e);
            }
            // the clip's first frame, as the retriever reads it (getFrameAtTime())
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1, scene(240, 320));
        }
    }

    // A bitmap of the given size filled with a single colour, used as the photo, the gallery image
    // and the first video frame; only its size matters to the assertions.
    static Bitmap scene(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        return bitmap;
    }

    private RawImClient bob;
    private ChatActivity chat;

    @Before
    public void openChat() throws Exception {
        // Logs alice into the main screen; only the chat opened from it is kept.
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob = ChatScreens.login("bob", "pc");
        // bob's text gives alice a session with bob to open below.
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "send me the files");
        AppTestSupport.settle(1500);
        chat = ChatScreens.openSession(main, "bob");
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    /** The screen the chat started, created; its result goes back to the chat when it finishes. */
    private Activity open(Intent started) throws Exception {
        // A null intent means the button started nothing within the wait.
        assertNotNull("the chat started no screen", started);
        return Robolectric.buildActivity(AppTestSupport.activityClass(started), new Intent(started)).setup().get();
    }

    private void returnToChat(Intent started, Activity screen) throws Exception {
        // The screen must have finished after setting its result; otherwise there is nothing to
        // hand back.
        assertTrue(screen.isFinishing());
        // The chat was built on its own, so the screen's result code and data are handed to it
        // through its shadow, as the result for the intent the chat started.
        shadowOf(chat).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private JsonObject received(int subType) throws Exception {
        // Waits up to 10 s for bob's next message of type 1 with this subtype.
        JsonObject message = bob.awaitMessage(1, subType, 10000);
        // The body may arrive as a JSON object or as a string that holds JSON; both are parsed
        // into an object.
        JsonObject body = message.get("body").isJsonObject() ? message.getAsJsonObject("body")
                : new JsonParser().parse(message.get("body").getAsString()).getAsJsonObject();
        String taskId = body.get("taskId").getAsString();
        long end = System.currentTimeMillis() + 3000;
        // Polls every 100 ms, for up to 3 s, because the file can reach the server after the
        // message; the assertion after the loop fails if it never does.
        while (!AppTestSupport.servers().im.getFileServer().hasFile(taskId) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(body.toString(), AppTestSupport.servers().im.getFileServer().hasFile(taskId));
        return body;
    }

    @Test
    public void fileTickedInThePicker() throws Exception {
        // With storage marked mounted, files written under the external storage directory are the
        // ones the picker lists.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        File file = new File(Environment.getExternalStorageDirectory(), "budget.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("budget for the year");
        }
        // The file button starts the picker; nextStarted waits up to 3 s for that intent.
        AppTestSupport.click(chat, "btn_file");
        Intent started = AppTestSupport.nextStarted(3000);
        Activity picker = open(started);
        assertTrue(picker instanceof FilePickerAcitivty);
        // all files on the phone, the file's row, send
        AppTestSupport.click(picker, "picker_all");
        AppTestSupport.settle(500);
        AppTestSupport.settle(300);
        // On failure, the message lists every text on the picker's window.
        assertNotNull(AppTestSupport.textList(picker.getWindow().getDecorView()).toString(), AppTestSupport.findText(AppTestSupport.root(picker), "budget.txt"));
        AppTestSupport.tapText(AppTestSupport.root(picker), "budget.txt", true);
        AppTestSupport.click(picker, "file_picker_send");
        // The send button finishes the picker, and its result goes back to the chat.
        returnToChat(started, picker);

        // Subtype 7 carries the file message; fSize must equal the file's length, 19 bytes for
        // "budget for the year".
        JsonObject got = received(7);
        assertEquals("budget.txt", got.get("fName").getAsString());
        assertEquals(file.length(), got.get("fSize").getAsLong());
    }

    @Test
    public void twoFilesTickedInThePickerBothReachBob() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        File figures = new File(Environment.getExternalStorageDirectory(), "figures.csv");
        notes.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("notes of the meeting");
        }
        try (FileWriter writer = new FileWriter(figures)) {
            writer.write("month,sales\njanuary,12\n");
        }
        AppTestSupport.click(chat, "btn_file");
        Intent started = AppTestSupport.nextStarted(3000);
        Activity picker = open(started);
        // Both files lie in the same directory, so both rows are shown by the all-files view.
        AppTestSupport.click(picker, "picker_all");
        AppTestSupport.settle(500);
        AppTestSupport.tapText(AppTestSupport.root(picker), "notes.txt", true);
        AppTestSupport.tapText(AppTestSupport.root(picker), "figures.csv", true);
        AppTestSupport.click(picker, "file_picker_send");
        returnToChat(started, picker);

        // each file reaches bob as its own message, holding that file
        java.util.Map<String, String> got = new java.util.HashMap<>();
        // The two messages are collected into a map keyed by file name, so the test passes in
        // either arrival order.
        for (int i = 0; i < 2; i++) {
            JsonObject body = received(7);
            // Each upload's bytes are read back from the file server and decoded as UTF-8, so the
            // check covers the file content, not just the names.
            got.put(body.get("fName").getAsString(), new String(AppTestSupport.servers().im.getFileServer()
                    .getFileData(body.get("taskId").getAsString()), java.nio.charset.StandardCharsets.UTF_8));
        }
        assertEquals("notes of the meeting", got.get("notes.txt"));
        assertEquals("month,sales\njanuary,12\n", got.get("figures.csv"));
    }

    @Test
    public void imagesChosenInTheGallery() throws Exception {
        // The photo is written under DCIM, so the provider below reports DCIM as its album.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            scene(80, 60).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers the provider before the gallery opens, so the gallery's first query reaches
        // it.
        mediaStore(photo);
        // The image button shows an open_gallery control, which starts the gallery screen.
        AppTestSupport.click(chat, "btn_image");
        AppTestSupport.settle(500);
        AppTestSupport.click(chat, "open_gallery");
        Intent started = AppTestSupport.nextStarted(3000);
        Activity gallery = open(started);
        assertTrue(gallery instanceof GalleryActivity);
        RecyclerView grid = AppTestSupport.findView(gallery.getWindow().getDecorView(), RecyclerView.class);
        AppTestSupport.settle(300);
        // The provider returns exactly one row for any query, so the grid shows exactly one cell.
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        Button send = AppTestSupport.findView(gallery.getWindow().getDecorView(), Button.class, android.widget.CompoundButton.class);
        // Send is only checked to be enabled after the one image has been picked.
        assertTrue(send.isEnabled());
        send.performClick();
        returnToChat(started, gallery);

        // Subtype 8 carries the image; a positive width shows that the image's size was read.
        JsonObject got = received(8);
        assertTrue(got.toString(), got.get("width").getAsInt() > 0);
    }

    @Test
    public void photoAndShortVideoFromTheRecordScreen() throws Exception {
        // Every data source the media player opens reports a 3000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // a photo: shutter, confirm
        AppTestSupport.click(chat, "btn_camera");
        Intent started = AppTestSupport.nextStarted(3000);
        // The camera button starts CameraActivity, which the cast requires.
        CameraActivity camera = (CameraActivity) open(started);
        cameraReady(camera);
        // A press of 0 ms: down and up carry the same time, which the screen takes as a tap.
        press(camera, 0); // a tap takes a picture
        AppTestSupport.settle(500);
        camera.findViewById(com.branoro.videorecord.R.id.confirm_button).performClick();
        returnToChat(started, camera);
        // The scene is 320x240; the picture reaches bob as 240 wide by 320 high.
        JsonObject picture = received(8);
        assertEquals(240, picture.get("width").getAsInt()); // turned upright, as the sensor lies
        assertEquals(320, picture.get("height").getAsInt());

        // a short video: hold to record, let go, confirm
        AppTestSupport.click(chat, "btn_camera");
        started = AppTestSupport.nextStarted(3000);
        camera = (CameraActivity) open(started);
        cameraReady(camera);
        // A 3000 ms hold makes the screen record; letting go calls stop, which writes the clip
        // file.
        press(camera, 3000); // held, it records
        AppTestSupport.settle(500);
        camera.findViewById(com.branoro.videorecord.R.id.confirm_button).performClick();
        returnToChat(started, camera);
        // Subtype 20 carries the video; the clip has its own upload, named by videoTaskId.
        JsonObject video = received(20);
        String videoTask = video.get("videoTaskId").getAsString();
        long end = System.currentTimeMillis() + 3000;
        // The same 3 s, 100 ms polling as received, for the video upload, which is checked apart
        // from the message's own taskId.
        while (!AppTestSupport.servers().im.getFileServer().hasFile(videoTask) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // 8192 is the clip size written in FileMediaRecorder.stop, so the bytes that reached the
        // server are the recorded file.
        assertEquals(8192, AppTestSupport.servers().im.getFileServer().getFileData(videoTask).length);
    }

    /** The preview surface is up and the camera opened (on the screen's own thread). */
    private static void cameraReady(CameraActivity camera) throws Exception {
        // surfaceCreated reports the preview surface as created; the 800 ms pause lets the screen
        // open the camera.
        AppTestSupport.surfaceCreated(camera.findViewById(com.branoro.videorecord.R.id.video_view));
        AppTestSupport.settle(800);
    }

    /** The finger on the record button for millis, then lifted. */
    private static void press(CameraActivity camera, long millis) throws Exception {
        // Both events use the same down time t, so they form one gesture; the up event's time is t
        // plus millis.
        View button = camera.findViewById(com.branoro.videorecord.R.id.record_button);
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (millis > 0) {
            // With millis above 0, the pause runs the app for that long while the finger is down.
            AppTestSupport.settle(millis);
        }
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + millis, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The phone's media store lists the photo (its own album). */
    private static void mediaStore(final File photo) {
        ContentProvider media = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Only _ID (1), DATA (the path), SIZE (the length) and BUCKET_DISPLAY_NAME
                    // (the parent folder) are filled; every other requested column is null.
                    row[i] = MediaStore.Images.Media._ID.equals(column) ? 1L
                            : MediaStore.Images.Media.DATA.equals(column) ? photo.getPath()
                            : MediaStore.Images.Media.SIZE.equals(column) ? photo.length()
                            : MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? photo.getParentFile().getName()
                            : null;
                }
                cursor.addRow(row);
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                // Any uri is reported as a JPEG.
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Inserts, deletes and updates change nothing, so the listing stays the one photo.
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        // Registered under MediaStore.AUTHORITY, so the content resolver sends the app's media
        // store queries to this provider.
        info.authority = MediaStore.AUTHORITY;
        // attachInfo binds the provider to the application with this authority before
        // registration.
        media.attachInfo(org.robolectric.RuntimeEnvironment.getApplication(), info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }
}
