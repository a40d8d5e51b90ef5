/*
 * Tests searching by a typed plate or a photo, the parked, unpaid and history order lists, ticking
 * and paying orders in cash or by scanned code, and printing the pay voucher. Each test logs in
 * through collector and may add backend orders with post, an HTTP form call signed with the
 * session token. It then drives the screens and waits with await-based helpers for the async
 * loads. Pops and loaded data are reached by reflecting on the activities' private fields.
 * RecordingPort captures printer output, and recordRequests wraps the backend's HTTP handler to
 * capture payment request bodies.
 */
package com.renletec.pos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gprinter.io.PortManager;
import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.activity.PayResultActivity;
import com.renletec.pos.activity.SearchResultActivity;
import com.renletec.pos.app.AuthContext;
import com.renletec.pos.printer.device.BtDevice;
import com.renletec.pos.printer.device.BtDeviceManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.simple.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search by plate or photo, paying unpaid orders and the pay result.
 * The tall screen lets the lists lay out all their rows.
 */
@Config(qualifiers = "h1200dp")
public class SearchPayTest extends AppTest {

    /** IMApplication's permission request (AndPermission) starts its activity once the looper runs. */
    @Test
    public void searchByTypedPlateShowsParkedAndUnpaidOrders() {
        MainActivity main = collector();
        // Opens an order at place 1 for this plate, so it has a parked order besides its unpaid
        // B01 order.
        post("order/in", "park_place_id", "1", "plateber", "京B66666");
        EditText search = main.findViewById(R.id.et_search);
        // Searching with the field still empty shows a toast and opens no result screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(string(R.string.search_error_no_platerNo), ShadowToast.getTextOfLatestToast());

        SearchResultActivity result = search(main, "京B66666", 1);
        assertEquals("京B66666", text(result.findViewById(R.id.bar), R.id.title));
        View parked = row((ListView) result.findViewById(R.id.mLvUnEndOrder), 0);
        assertEquals("A区A01", text(parked, R.id.tv_address));
        assertEquals("2.0", text(parked, R.id.tv_amount));
        View unpaid = row((ListView) result.findViewById(R.id.mLvUnPayOrder), 0);
        assertEquals("B区B01", text(unpaid, R.id.tv_address));
        assertEquals(string(R.string.amount_owed_), text(unpaid, R.id.tv_amount_type_text));
        assertEquals("6.0", text(unpaid, R.id.tv_amount));
        assertEquals(View.VISIBLE, result.findViewById(R.id.mRLOperation).getVisibility());

        // The history tab reloads the same ListView with paid orders. The old unpaid row stays
        // until the reload, hence the wait for A02 to appear.
        click(result, R.id.mLLOrdersHistory);
        final ListView list = result.findViewById(R.id.mLvUnPayOrder);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "A区A02".equals(text(row(list, 0), R.id.tv_address));
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(string(R.string.paid_account_), text(row(list, 0), R.id.tv_amount_type_text));
        assertEquals("4.0", text(row(list, 0), R.id.tv_amount));
        // On the history tab the parked list and the pay bar are both hidden.
        assertEquals(View.GONE, result.findViewById(R.id.mLvUnEndOrder).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.mRLOperation).getVisibility());
    }

    @Test
    public void searchWithoutOrdersShowsNoData() {
        // A plate with no orders of any kind.
        final SearchResultActivity result = typeSearch(collector(), "京Z99999");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.findViewById(R.id.mTvNoData).getVisibility() == View.VISIBLE;
            }
        });
        // With no data, the search section is hidden and only the no-data view shows.
        assertEquals(View.GONE, result.findViewById(R.id.mLLSearchView).getVisibility());
    }

    @Test
    public void searchByPhotoRetriesAndContinues() throws Exception {
        MainActivity main = collector();
        click(main, R.id.iv_search);
        takePhoto(main, "京B66666");
        // The first photo gives a dialog that names the recognised plate.
        AlertDialog dialog = awaitDialog(null);
        assertEquals(string(R.string.format_identify_plater_as, "京B66666"), message(dialog));
        // The positive button leads to another photo: takePhoto runs again and a different dialog
        // is awaited.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        takePhoto(main, "京B66666");
        dialog = awaitDialog(dialog);
        // The negative button goes on with the recognised plate and opens the search result.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchResultActivity result = next(SearchResultActivity.class);
        assertEquals("京B66666", text(result.findViewById(R.id.bar), R.id.title));
        awaitRows(result, 1);
        assertEquals("B区B01", text(row((ListView) result.findViewById(R.id.mLvUnPayOrder), 0), R.id.tv_address));
    }

    @Test
    public void photoWithoutPlateSaysSo() throws Exception {
        MainActivity main = collector();
        click(main, R.id.iv_search);
        // A photo with no plate recognised gives the dialog with the identification message
        // instead.
        takePhoto(main, null);
        assertEquals(string(R.string.identification_car_platerber), message(awaitDialog(null)));
    }

    @Test
    public void payTickedAndAllOrdersInCash() {
        MainActivity main = collector();
        // Opening and closing an order gives the plate a second unpaid order next to B01, so the
        // search waits for two rows.
        post("order/in", "park_place_id", "10", "plateber", "京B66666");
        post("order/out", "order_id", "3");
        SearchResultActivity result = search(main, "京B66666", 2);
        ListView list = result.findViewById(R.id.mLvUnPayOrder);
        // Pay with nothing ticked shows no payment pop.
        click(result, R.id.mOneBuy);
        assertNull(shownPaymentPop(result));

        row(list, 0).findViewById(R.id.cb_check).performClick();
        assertEquals("2.00", text(result, R.id.mTvTotalAmount));
        click(result, R.id.mSelectAll);
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cb_check)).isChecked());
        // Row 0 alone is 2.00 and select all gives 8.00, so row 1 is the 6.00 order: 8.00 − 2.00.
        assertEquals("8.00", text(result, R.id.mTvTotalAmount));

        View content = openPaymentPop(result);
        // The pop shows the ticked total followed by the unit string.
        assertEquals("8.00" + string(R.string.unit), text(content, R.id.tv_amount));
        PayResultActivity payResult = payCash(content);
        assertEquals("8.00", text(payResult, R.id.tv_amount));
        // A successful payment also finishes the search screen.
        assertTrue(result.isFinishing());
        final TextView unpaidCounter = main.findViewById(R.id.tv_no_charging);
        // Both unpaid orders are paid, so the main screen's unpaid counter falls to 0 once it
        // reloads.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(unpaidCounter.getText().toString());
            }
        });
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_on_charging)).getText().toString());
    }

    /** Only two of the four rows fit on the screen; select all still takes them all, once each. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void selectAllTakesRowsOffScreen() {
        MainActivity main = collector();
        // Each order/in must get the next order id, 3 to 6, which order/out then closes. That
        // leaves four unpaid orders of 2.00 each.
        for (int order = 3; order <= 6; order++) {
            post("order/in", "park_place_id", "1", "plateber", "京C12345");
            post("order/out", "order_id", "" + order);
        }
        SearchResultActivity result = typeSearch(main, "京C12345");
        final ListView list = result.findViewById(R.id.mLvUnPayOrder);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for all four adapter items and for the first row to be laid out.
                return list.getAdapter().getCount() == 4 && row(list, 0) != null;
            }
        });
        // Only two rows have views on this short screen; the other two exist only in the adapter.
        assertEquals(2, list.getChildCount());
        click(result, R.id.mSelectAll);
        // Select all counts the off-screen rows too: 4 × 2.00 = 8.00.
        assertEquals("8.00", text(result, R.id.mTvTotalAmount));
        click(result, R.id.mSelectAll);
        assertEquals("0.00", text(result, R.id.mTvTotalAmount));
        row(list, 0).findViewById(R.id.cb_check).performClick();
        assertEquals("2.00", text(result, R.id.mTvTotalAmount));
        click(result, R.id.mSelectAll);
        // Select all after one manual tick still gives 8.00, not 10.00, so the ticked row is not
        // counted twice.
        assertEquals("8.00", text(result, R.id.mTvTotalAmount));

        PayResultActivity payResult = payCash(openPaymentPop(result));
        assertEquals("8.00", text(payResult, R.id.tv_amount));
        List<String> paid = Arrays.asList(payResult.getIntent().getStringExtra("orderIds").split(","));
        // Four ids that contain all of 3, 4, 5 and 6 means each order was sent exactly once.
        assertTrue(paid.toString(), paid.size() == 4 && paid.containsAll(Arrays.asList("3", "4", "5", "6")));
    }

    @Test
    public void tabSwitchClearsTicks() {
        MainActivity main = collector();
        post("order/in", "park_place_id", "10", "plateber", "京B66666");
        post("order/out", "order_id", "3");
        SearchResultActivity result = search(main, "京B66666", 2);
        final ListView list = result.findViewById(R.id.mLvUnPayOrder);
        row(list, 0).findViewById(R.id.cb_check).performClick();
        row(list, 1).findViewById(R.id.cb_check).performClick();
        // Both rows ticked: 2.00 + 6.00 = 8.00.
        assertEquals("8.00", text(result, R.id.mTvTotalAmount));

        click(result, R.id.mLLOrdersHistory);
        awaitRows(result, 1);
        click(result, R.id.mLLOrdersUnpay);
        awaitRows(result, 2);
        // Going to history and back to unpaid clears every tick and resets the total and select
        // all.
        assertEquals("0.00", text(result, R.id.mTvTotalAmount));
        assertFalse(((CheckBox) result.findViewById(R.id.mSelectAll)).isChecked());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.cb_check)).isChecked());
        row(list, 0).findViewById(R.id.cb_check).performClick();
        assertEquals("2.00", text(result, R.id.mTvTotalAmount));

        PayResultActivity payResult = payCash(openPaymentPop(result));
        assertEquals("2.00", text(payResult, R.id.tv_amount));
        // Row 0 is order 3, the 2.00 order closed above, and it is the only id sent.
        assertEquals("3", payResult.getIntent().getStringExtra("orderIds"));
    }

    @Test
    public void scanPayPostsCodeAndShowsRefusal() throws Exception {
        // Hooks the backend before login, so every payment/index request from here on is captured.
        final List<String> bodies = recordRequests();
        MainActivity main = collector();
        SearchResultActivity result = search(main, "京B66666", 1);
        row((ListView) result.findViewById(R.id.mLvUnPayOrder), 0).findViewById(R.id.cb_check).performClick();
        View content = openPaymentPop(result);
        // Pay is pressed without picking a payment row, and the scanned code is then passed to the
        // result screen.
        content.findViewById(R.id.btn_pay).performClick();

        scanCode(result, "134567890123456789");

        // The backend refuses the code; the refusal comes back as a toast and the screen stays
        // open.
        awaitToast("支付失败：付款码未支付");
        assertFalse(result.isFinishing());
        // Locks the list because the HTTP handler adds to it on the server's thread.
        synchronized (bodies) {
            assertEquals(1, bodies.size());
            // The decoded form splits into key=value pairs. order_ids=1 is the plate's one unpaid
            // order, ticked above.
            List<String> params = Arrays.asList(bodies.get(0).split("&"));
            assertTrue(params.toString(), params.containsAll(Arrays.asList("auth_code=134567890123456789",
                    "pay_type=1", "type=2", "order_ids=1")));
        }
    }

    @Test
    public void payResultPrintsVoucherOnceAPrinterConnects() {
        MainActivity main = collector();
        SearchResultActivity result = search(main, "京B66666", 1);
        row((ListView) result.findViewById(R.id.mLvUnPayOrder), 0).findViewById(R.id.cb_check).performClick();
        final PayResultActivity payResult = payCash(openPaymentPop(result));
        assertEquals("6.00", text(payResult, R.id.tv_amount));

        click(payResult, R.id.btn_print_voucher);
        // Tapping print voucher with no printer connected shows the Bluetooth pop, read here from
        // private fields.
        Object bluetoothPop = ReflectionHelpers.getField(payResult, "mBluetoothPop");
        assertTrue(((PopupWindow) ReflectionHelpers.getField(bluetoothPop, "mPop")).isShowing());

        // A printer that counts as connected and whose port keeps the bytes it is sent.
        final RecordingPort port = new RecordingPort();
        BtDevice printer = new BtDevice();
        printer.port = port;
        printer.isPortOpened = true;
        printer.status = BtDevice.DEVICE_STATUS_CONNECTED;
        BtDeviceManager.getInstance().addConnectedDevice(printer);
        // Waits until the pay result screen has taken up the connected printer before the status
        // event is sent.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(payResult, "mPrinterEntity") != null;
            }
        });
        // Posting the device under the update_bluetooth_status tag is what starts the print.
        EventBus.getDefault().post(printer, "update_bluetooth_status");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls until the decoded output holds the voucher title, the 6.00 total and the
                // closing lines.
                return port.printed().contains("停车缴费凭证") && port.printed().contains("合计：6.00元")
                        && port.printed().contains("谢谢惠顾\n祝您一路平安");
            }
        });
    }

    /** A printer port that keeps what is written to it. */
    static class RecordingPort extends PortManager {
        /**
         * Collects every byte the print job writes.
         */
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

        @Override
        public boolean openPort() {
            return true;
        }

        @Override
        public void closePort() {
        }

        /**
         * Synchronized with printed(), because the print job may write on another thread than the
         * test that reads. Copies data[offset] up to data[offset + len − 1].
         */
        @Override
        public synchronized void writeDataImmediately(Vector<Byte> data, int offset, int len) {
            for (int i = offset; i < offset + len; i++) {
                mOut.write(data.get(i));
            }
        }

        @Override
        public int readData(byte[] buffer) {
            // Returns 0 bytes read, so the port never reports any data back.
            return 0;
        }

        synchronized String printed() throws IOException {
            // Decodes as GBK, the charset the expected Chinese voucher texts are checked in.
            return mOut.toString("GBK");
        }
    }

    /**
     * Logs the collector in; the main screen's own permission request is dropped, as it would
     * otherwise be the oldest started activity that nextAwaited finds.
     */
    private MainActivity collector() {
        MainActivity main = login("zhangsan", "123456");
        // Clears the queued started activities so the next lookup finds the one the test causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /**
     * Types the plate into the search field, sends the IME search action and returns the result
     * screen it started.
     */
    private static SearchResultActivity typeSearch(MainActivity main, String plate) {
        type(main, R.id.et_search, plate);
        ((EditText) main.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return next(SearchResultActivity.class);
    }

    /** Searches the typed plate and waits for its unpaid rows. */
    private static SearchResultActivity search(MainActivity main, String plate, int unpaidRows) {
        SearchResultActivity result = typeSearch(main, plate);
        // unpaidRows must be at least 1; see awaitRows.
        awaitRows(result, unpaidRows);
        return result;
    }

    /** Picks cash (the second payment row) in the pop and pays. */
    private static PayResultActivity payCash(View content) {
        // Child index 2 of the container is taken, and the title assertion checks it is the cash
        // row before it is tapped.
        View cash = ((ViewGroup) content.findViewById(R.id.ll_payment_container)).getChildAt(2);
        assertEquals("现金支付", text(cash, R.id.tv_payment_title));
        cash.findViewById(R.id.ll_payment).performClick();
        content.findViewById(R.id.btn_pay).performClick();
        return nextAwaited(PayResultActivity.class);
    }

    private static void awaitRows(SearchResultActivity result, final int count) {
        final ListView list = result.findViewById(R.id.mLvUnPayOrder);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also needs the last row laid out. row(list, −1) is always null, so a count of 0
                // never passes.
                return list.getAdapter().getCount() == count && row(list, count - 1) != null;
            }
        });
    }

    /** The window of the payment pop when it is showing, else null. */
    private static PopupWindow shownPaymentPop(SearchResultActivity result) {
        Object pop = ReflectionHelpers.getField(result, "mPaymentPop");
        // mPaymentPop is null until the pop is first created; its window is read from the pop's
        // private mPop.
        PopupWindow window = pop == null ? null : (PopupWindow) ReflectionHelpers.getField(pop, "mPop");
        return window != null && window.isShowing() ? window : null;
    }

    /** Taps pay once the payment methods have arrived and returns the content of the pop it shows. */
    private static View openPaymentPop(final SearchResultActivity result) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // mPayments is set once the payment methods have loaded, so pay is pressed only
                // after that.
                return ReflectionHelpers.getField(result, "mPayments") != null;
            }
        });
        click(result, R.id.mOneBuy);
        // Assumes the pop is now showing; otherwise shownPaymentPop returns null and this throws.
        return shownPaymentPop(result).getContentView();
    }

    /**
     * position is an adapter position. Subtracting the first visible position gives the child
     * index, and rows off screen give null.
     */
    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }



    /**
     * Waits for a showing dialog other than previous; pass null when no earlier dialog must be
     * skipped.
     */
    static AlertDialog awaitDialog(final Dialog previous) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog != previous && dialog.isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the AlertDialog view that holds the message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Posts a form to the backend as the signed-in user, to set the scene. */
    static void post(String path, String... keyValues) {
        // Needs a logged-in session, since the token comes from AuthContext.
        FormBody.Builder form = new FormBody.Builder().add("token", AuthContext.getInstance().getToken());
        // keyValues alternates key and value; an odd count runs past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        // The pos.server property is the base URL; path is appended to it directly.
        Request request = new Request.Builder().url(System.getProperty("pos.server") + path).post(form.build()).build();
        try {
            // Any backend reply without "code":1 fails the test, and an I/O error is rethrown as
            // an assertion failure.
            assertTrue(new OkHttpClient().newCall(request).execute().body().string().contains("\"code\":1"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps the decoded form of every payment/index request the backend gets from now on. */
    private List<String> recordRequests() {
        final List<String> bodies = new ArrayList<String>();
        // Replaces the root context of the backend's HttpServer with a wrapper around its own
        // handling.
        HttpServer server = ReflectionHelpers.getField(backend, "server");
        server.removeContext("/");
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body can be read only once, so it is read here first.
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (exchange.getRequestURI().getPath().endsWith("payment/index")) {
                    synchronized (bodies) {
                        bodies.add(URLDecoder.decode(new String(body, "UTF-8"), "UTF-8"));
                    }
                }
                // Puts the read body back as the request input; with a null output stream, the
                // original response stream is kept.
                exchange.setStreams(new ByteArrayInputStream(body), null);
                // Hands the exchange on to the backend's own serve method, so normal replies are
                // unchanged.
                ReflectionHelpers.callInstanceMethod(backend, "serve", ClassParameter.from(HttpExchange.class, exchange));
            }
        });
        return bodies;
    }
}
