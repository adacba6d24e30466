/*
 * A loopback HTTP server, started once for the class, serves a generated PNG, and each test opens
 * ImageViewActivity on one of its URLs. The tests cover the load plus pinch zoom and drag in
 * TouchImageView, closing on a failed load, the storage permission check before saving or sharing,
 * the download request and share chooser, and a share whose image arrives only after garbage
 * collections. Loads finish on other threads, so each wait polls through waitFor while advancing
 * the main looper.
 */
package dalladex.com.facebace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import dalladex.com.facebace.activities.ImageViewActivity;
import dalladex.com.facebace.ui.TouchImageView;

/**
 * The viewer, and the save and share actions that its buttons start, on images served from this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    /**
     * Shared by all tests: started in serve and stopped in stop.
     */
    private static HttpServer server;
    private static String base;
    /**
     * Holds back replies to paths starting with /held until counted down; it is counted down once
     * and never reset, so afterwards such paths answer at once.
     */
    private static final CountDownLatch held = new CountDownLatch(1);

    @BeforeClass
    public static void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The body is a blank 200 by 100 RGB image encoded as PNG, reused for every request.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, read back below to build base, and a backlog of
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending in .png gets the image with status 200; every other path gets 404
            // with length -1, which sends no body.
            boolean found = exchange.getRequestURI().getPath().endsWith(".png");
            try {
                // The wait is capped at 10 seconds, so a held path still gets its reply if nothing
                // counts down.
                if (exchange.getRequestURI().getPath().startsWith("/held")) held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Picasso works on its own threads and batches its results onto the main looper. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds, each running main-looper tasks due in the next 50 ms and then sleeping
        // 20 ms so background threads can move on; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static ImageViewActivity open(String image) {
        // The image URL goes in the "image" extra, and setup() runs create, start and resume.
        return Robolectric.buildActivity(ImageViewActivity.class, new Intent().putExtra("image", image)).setup().get();
    }

    /**
     * A two-finger event on the line y = 200 with the fingers spread evenly around x = 160: a span
     * of 200 puts them at 60 and 260, so pointer 0 lines up with the single-finger down at (60,
     * 200).
     */
    private static MotionEvent pinch(int action, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are meta and button state, unit x and y precision, then device
        // id, edge flags, source and flags, all zero.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void showsTheServedImageAndZoomsWithAPinch() throws Exception {
        final ImageViewActivity activity = open(base + "view.png");
        final View spinner = activity.findViewById(R.id.progressBar3);
        // The spinner is hidden once the image has arrived, so this marks the end of loading.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        TouchImageView image = (TouchImageView) activity.findViewById(R.id.image_viewer);
        assertNotNull(image.getDrawable());

        long now = SystemClock.uptimeMillis();
        // The first touch switches the view to a matrix scale type seeded with the fitted matrix,
        // so the scale read next is the fit scale and not the identity.
        image.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 200, 0));
        float before = value(image, Matrix.MSCALE_X);
        // The second finger comes down with pointer index 1 packed into the action; moving the
        // span from 200 to 260 and then 300 spreads the fingers to 1.5 times their start, and the
        // check asks only for more than 1.1 times the fit scale.
        image.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        image.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 260));
        image.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300));
        assertTrue(value(image, Matrix.MSCALE_X) > before * 1.1f);

        // After the pinch the last pointer count is 2, so this lift does not pan; the new down
        // sets it back to 1, and the move from x 100 to 130 then pans by exactly 30.
        image.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 200, 0));
        image.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        float left = value(image, Matrix.MTRANS_X);
        image.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 100, 0));
        assertEquals(left + 30, value(image, Matrix.MTRANS_X), 0.01f);
    }

    private static float value(TouchImageView image, int index) {
        // getValues fills the nine entries of the 3 by 3 matrix row by row, and the Matrix index
        // constants pick one of them.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[index];
    }

    @Test
    public void aFailedLoadClosesTheScreen() throws Exception {
        // The path has no .png ending, so the server answers 404 and the failed load has to finish
        // the activity.
        final ImageViewActivity activity = open(base + "missing");
        waitFor(activity::isFinishing);
    }

    @Test
    public void saveAndShareAskForStoragePermissionFirst() {
        ImageViewActivity activity = open(base + "gate.png");
        // Storage permission is not granted here, so save shows the permission toast and asks for
        // WRITE_EXTERNAL_STORAGE, share asks as well, and no download gets queued.
        activity.download(null);
        assertEquals(activity.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.share(null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void withPermissionSavesToDownloadsAndSharesTheBitmap() throws Exception {
        final ImageViewActivity activity = open(base + "photo.png");
        // Granting on the application makes the permission check pass for the activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.download(null);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(base + "photo.png", request.getUri().toString());
        // The file goes to the Facebace folder under Download, named by the last segment of the
        // image URL.
        assertTrue(request.getDestination().getPath().endsWith("/Download/Facebace/photo.png"));
        assertEquals(activity.getString(R.string.download_file), ShadowToast.getTextOfLatestToast());

        activity.share(null);
        // The share completes only once the image has been fetched, so the chooser is polled for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stored = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stored.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertTrue(activity.getContentResolver().openInputStream(stored).read() >= 0);
    }

    @Test
    public void aFailedMediaStoreInsertSharesNothingAndAPendingShareOutlivesAGarbageCollection() throws Exception {
        final ImageViewActivity activity = open(base + "photo.png");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Opening an output stream for this image URI throws, so writing the shared bitmap fails.
        resolver.registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), () -> {
            throw new IllegalStateException("No space left on device");
        });
        BrowserUtils.shareImage(activity, base + "photo.png");
        // A recorded insert means the write has been tried; another 500 ms of main-looper time
        // then gives any share a chance to start before checking that none did.
        waitFor(() -> !resolver.getInsertStatements().isEmpty());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The server holds this reply while the collections run; once the latch is released the
        // chooser must still start, so whatever waits for the bitmap has to stay reachable without
        // the test holding it.
        BrowserUtils.shareImage(activity, base + "held.png");
        for (int i = 0; i < 3; i++) {
            System.gc();
            Thread.sleep(50);
        }
        held.countDown();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }
}
