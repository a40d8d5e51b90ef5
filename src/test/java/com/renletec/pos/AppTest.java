/*
 * Base class of the app tests: it fixes the server address once per JVM, starts a fresh
 * ParkingBackend before each test and stops it after, and resets singletons and library state that
 * would otherwise carry over between tests in Robolectric's sandbox. Tests act on screens through
 * helpers that click or type and then run the main looper, and wait through await, which polls a
 * condition while idling the looper so that replies posted from network threads get delivered.
 * Robolectric records started activities without launching them, so next and nextAwaited build
 * them from the recorded intents, and takePhoto and scanCode answer the picker, camera and scanner
 * for screens that start them for a result.
 */
package com.renletec.pos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.renletec.pos.activity.LoginActivity;
import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.app.AuthContext;
import com.renletec.pos.printer.device.BtDeviceManager;
import com.renletec.pos.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.ParkingBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in: an in-process one on a free port,
 * or the server that -Dpos.server names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // Runs once on class load, before PORT is read: binding port 0 lets the OS choose a free
        // port, which is stored in both properties and released again when the socket closes so
        // ParkingBackend can bind it; a non-empty pos.server skips this and leaves
        // pos.backend.port unset.
        if (System.getProperty("pos.server", "").isEmpty()) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("pos.backend.port", "" + socket.getLocalPort());
                System.setProperty("pos.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** 0 when -Dpos.server names a server that runs outside the tests. */
    static final int PORT = Integer.getInteger("pos.backend.port", 0);

    /**
     * Null when PORT is 0; a test that replaces the backend assigns the new one here so that
     * stopBackend stops that instance.
     */
    protected ParkingBackend backend;

    @Before
    public void startBackend() {
        if (PORT > 0) {
            backend = new ParkingBackend(PORT);
            backend.start();
        }
        // Singletons outlive a test in Robolectric's sandbox.
        AuthContext.getInstance().mToken = "";
        AuthContext.getInstance().setUser(null);
        // Clearing the device lists and listener list keeps devices and callbacks left by earlier
        // tests' activities from reaching this test's screens.
        BtDeviceManager manager = BtDeviceManager.getInstance();
        manager.getConnectedDevices().clear();
        manager.getScanBtDeviceList().clear();
        ((List<?>) ReflectionHelpers.getField(manager.getBluetoothManager(), "mOnBluetoothListeners")).clear();
        // Robolectric drops the receivers that a test registered.
        ReflectionHelpers.setField(manager.getBluetoothManager(), "mRegistered", false);
        // FileProvider keeps the roots of the first test's data directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The permissions MainActivity asks for; the requests started so far are left behind.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        // Idling first lets anything still queued on the main looper run, so a start it causes
        // lands in the queue before that is emptied and next sees only what the test itself
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * The test's activities are never destroyed, so their registrations on the default EventBus
     * are dropped by clearing its subscriber list; the backend, if this class started one, is
     * stopped to free its port.
     */
    @After
    public void stopBackend() {
        List<?> subscribers = ReflectionHelpers.getField(org.simple.eventbus.EventBus.getDefault(), "mSubscribers");
        subscribers.clear();
        if (backend != null) {
            backend.stop();
        }
    }

    /** Lets the main looper run until the condition holds, as replies arrive from OkHttp's threads. */
    protected static void await(Callable<Boolean> condition) {
        // Polls every 10 ms for up to 10 s: each round sleeps so background threads can post, then
        // idles the main looper to run what they posted. The AssertionError from fail is not an
        // Exception, so it passes the catch unchanged, while exceptions from the condition or the
        // sleep are wrapped in an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only the latest toast is compared, so if a toast with the same text is already the latest
     * one the wait ends at once.
     */
    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Resolves a resource with format arguments so that tests compare against the app's own texts,
     * e.g. format_common_error filled with another resolved string.
     */
    protected static String string(int res, Object... args) {
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    /**
     * Sets the text without idling the looper; text watchers on the field run during setText
     * itself.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The looper is idled after the click so that dialogs, toasts and starts the click posted
     * exist before the caller checks; work on background threads still needs await.
     */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that was started, created and resumed from its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> type) {
        // Takes the next intent from the application's started queue, fails if there is none or it
        // names another class, and builds the activity through setup so that its onCreate sees the
        // intent's extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Peeks without taking, so that next can still take and check the same intent after the wait;
     * this is for starts triggered by a network reply, which a plain next could miss.
     */
    protected static <T extends Activity> T nextAwaited(final Class<T> type) {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return started[0] != null;
            }
        });
        return next(type);
    }

    /**
     * Answers the photo that the caller asked ImageGridActivity for: the camera app writes a
     * picture (holding a QR code of the text, if any) into the picker's file, and the picker's
     * result goes back to the caller.
     */
    protected static void takePhoto(Activity caller, String qrText) throws Exception {
        // The caller's latest start-for-result must be ImageGridActivity; the grid in turn starts
        // the camera with an output Uri, and the picture is written to where that Uri points.
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        Intent camera = shadowOf(grid).getNextStartedActivityForResult().intent;
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 400 by 400 all-white picture is the photo when qrText is null.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, 0xffffff);
            }
        }
        if (qrText != null) {
            // The matrix is requested at the same 400 by 400 size, so each pixel becomes black
            // where its bit is set and white otherwise; UTF-8 is set so that non-ASCII text
            // encodes.
            BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 400, 400,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
                }
            }
        }
        // The PNG path joins getFilesDir with the Uri's path; the camera result is then handed to
        // the grid and the grid's result to the caller, in that order, as Robolectric passes on
        // neither.
        ImageIO.write(image, "png", new File(grid.getFilesDir(), uri.getPath()));
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(caller).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    /** Shows the payer's code to the CaptureActivity that the caller started, and hands its result back. */
    protected static void scanCode(Activity caller, String code) throws Exception {
        // The camera permission is granted before CaptureActivity is built so it can open the
        // camera in setup; the code is encoded at the camera's preview size so that each matrix
        // cell maps to one luminance byte.
        ShadowActivity.IntentForResult scan = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame: the luminance holds the code, the colour bytes are neutral.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // The NV21 buffer is width times height luma bytes plus half as many colour bytes, e.g.
        // 640 by 480 gives 307200 plus 153600; after the fill, the loop below overwrites the luma
        // part.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // As a Java byte, (byte) 255 is -1, which reads back as 255, full brightness, when
                // the byte is taken as unsigned; 0 is black where the matrix bit is set.
                nv21[y * size.width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The result is asserted right after the frame is fed, which requires the preview callback
        // to decode and set the result before this call returns; the text comes back under the
        // codedContent extra.
        shadowOf(camera).invokePreviewCallback(nv21);
        assertEquals(code, shadowOf(capture).getResultIntent().getStringExtra("codedContent"));
        shadowOf(caller).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /**
     * Returns null for a null parent, e.g. a row that is not there; otherwise the view must be a
     * TextView or the cast fails.
     */
    protected static String text(View parent, int id) {
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view shows exactly the given text, for texts filled in from a network reply.
     */
    protected static void awaitText(final Activity activity, final int id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** Logs in through the login screen and opens the main screen that it starts. */
    protected MainActivity login(String user, String password) {
        // The agreement box is ticked first because the login button is disabled until then, and
        // remember is left unticked; a refused login leaves nextAwaited waiting until await fails
        // on its time limit.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.cb_agree);
        type(login, R.id.et_user, user);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        return nextAwaited(MainActivity.class);
    }
}
