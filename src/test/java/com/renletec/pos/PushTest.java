/*
 * Feeds pushed messages through the app's push services and checks the notice list on the main
 * screen: its order, how a notice replaces another, removal by swipe, tap and order actions, and
 * keeping notices across a restart. Each test logs in, then calls push, which builds a JSON
 * payload, runs DemoPushService with it, checks that it started PushIntentService, runs that
 * service and idles the main looper so the list is updated. notices reads the row texts and
 * tapNotice clicks a row, both after idling. Backend data and the shared screen steps come from
 * AppTest and ParkingTest helpers.
 */
package com.renletec.pos;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renletec.pos.activity.InParkingPrintActivity;
import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.activity.ParkingInfoActivity;
import com.renletec.pos.activity.PayResultActivity;
import com.renletec.pos.activity.SearchResultActivity;
import com.renletec.pos.push.DemoPushService;
import com.renletec.pos.push.PushIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renletec.pos.ParkingTest.awaitCount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pushed notices on the main screen. */
public class PushTest extends AppTest {

    /** See ParkingTest.prepareDevice; the device also has a notification sound that plays. */
    @Before
    public void prepare() {
        // MediaInfo(500, 0) gives the default notification sound a 500 ms duration and no
        // preparation delay, so the shadow player has info for that URI when a notice plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Notices show newest first, one per place and type; type 2 reloads the counters; they survive a restart. */
    @Test
    public void pushedNoticesShowAndStay() {
        MainActivity main = login("zhangsan", "123456");
        // Waits for the counters to load before any push, so the in-parking count is known to
        // start at 0.
        awaitText(main, R.id.tv_on_parking, "0");
        // With no notices yet, the empty-list placeholder is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_notify).getVisibility());

        push("A01有车辆驶入", 1, "京C12345", 0, 1);
        push("A02有车辆驶入", 1, "京C22222", 0, 2);
        // A02 was pushed second and is on top: the newest notice comes first.
        assertEquals(Arrays.asList("A02有车辆驶入", "A01有车辆驶入"), notices(main));
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_notify).getVisibility());
        push("A01车辆请求离场", 2, "京C12345", 3, 1);
        push("A01车辆已驶入", 1, "京C12345", 0, 1);
        // The later A01 type 1 text replaced the earlier one and moved to the top, while A01's
        // type 2 notice stays as its own row. Place A01 now has two rows, one per type.
        assertEquals(Arrays.asList("A01车辆已驶入", "A01车辆请求离场", "A02有车辆驶入"), notices(main));

        // Parks a car on the backend directly; the screen is not told, so its counter still reads
        // 0.
        ParkingTest.park(backend, 1, "京C12345", 0);
        assertEquals("0", text(main, R.id.tv_on_parking));
        // A type 2 push makes the main screen reload its counters, which now count the car parked
        // above.
        push("A01车辆请求离场", 2, "京C12345", 3, 1);
        awaitText(main, R.id.tv_on_parking, "1");

        // A fresh MainActivity can only get the notices from the store. The repeated type 2 push
        // replaced the old A01 type 2 row and moved it to the top.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("A01车辆请求离场", "A01车辆已驶入", "A02有车辆驶入"), notices(restarted));
        assertEquals(View.GONE, restarted.findViewById(R.id.tv_no_notify).getVisibility());
    }

    /** A notice swiped sideways leaves the list and the store. */
    @Test
    public void swipeRemovesNotice() {
        MainActivity main = login("zhangsan", "123456");
        push("A01有车辆驶入", 1, "京C12345", 0, 1);
        push("A02有车辆驶入", 1, "京C22222", 0, 2);
        ListView list = main.findViewById(R.id.lv_notify);
        // Idles the looper through notices so the rows are laid out before getChildAt reads them.
        notices(main);
        View row = list.getChildAt(0);
        // Row 0 is the newest notice, A02; the gesture runs across its vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves 20 ms apart, each 8% of the list width further right, so x goes from 10 to 10
        // + 0.8 × width. The up event at 220 ms lands on that last x.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    10 + i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP,
                10 + list.getWidth() * 0.8f, y, 0));
        // Gives the swipe's delayed work a full second on the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only A01 is left, so the swiped row was A02.
        assertEquals(Arrays.asList("A01有车辆驶入"), notices(main));
        // A new activity reloads from the store, which shows the removal was saved.
        assertEquals(Arrays.asList("A01有车辆驶入"), notices(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /**
     * Tapping a type 1 notice opens its place, a type 2 one asks park/noPay: the place when the plate
     * owes nothing, else its unpaid orders (tag 254). Car in, paying and car out remove the place's notice.
     */
    @Test
    public void tapOpensNoticeAndCarInPayOutRemoveIt() throws Exception {
        MainActivity main = login("zhangsan", "123456");
        // A01 is pushed last so it sits at row 0 when tapped.
        push("A02有车辆驶入", 1, "京C22222", 0, 2);
        push("A01有车辆驶入", 1, "京C12345", 0, 1);
        tapNotice(main, 0);
        ParkingInfoActivity info = next(ParkingInfoActivity.class);
        awaitText(info, R.id.tv_place, "A区A01");
        assertEquals("京C12345", text(info, R.id.et_plater));
        click(info, R.id.tv_take_photo);
        ParkingTest.photo(info, null);
        // Car in for place A01. Once the print screen starts, A01's type 1 notice is gone and only
        // A02 remains.
        click(info, R.id.btn_in);
        nextAwaited(InParkingPrintActivity.class);
        assertEquals(Arrays.asList("A02有车辆驶入"), notices(main));

        // Type 2 for the same plate and place. Tapping it opens the place's info, where paying in
        // cash removes the notice.
        push("A01车辆请求离场", 2, "京C12345", 3, 1);
        tapNotice(main, 0);
        info = nextAwaited(ParkingInfoActivity.class);
        awaitText(info, R.id.tv_plater, "京C12345");
        ParkingTest.payCash(ParkingTest.openPaymentPop(info));
        nextAwaited(PayResultActivity.class);
        assertEquals(Arrays.asList("A02有车辆驶入"), notices(main));

        // This plate has an unpaid order, so the tap opens the search result with TAG_OUT and one
        // unpaid row instead of the place.
        push("B01车辆请求离场", 2, "京B66666", 1, 6);
        tapNotice(main, 0);
        SearchResultActivity search = nextAwaited(SearchResultActivity.class);
        assertEquals(SearchResultActivity.TAG_OUT, search.getIntent().getIntExtra("tag", 0));
        awaitCount((ListView) search.findViewById(R.id.mLvUnPayOrder), 1);

        // Parks a car at place 3 on the backend, so the type 2 notice for A03 opens its place and
        // car out can be pressed.
        ParkingTest.park(backend, 3, "京C33333", 0);
        push("A03车辆请求离场", 2, "京C33333", 4, 3);
        tapNotice(main, 0);
        info = nextAwaited(ParkingInfoActivity.class);
        awaitText(info, R.id.tv_plater, "京C33333");
        click(info, R.id.btn_out);
        nextAwaited(InParkingPrintActivity.class);
        // B01's notice is still there after being tapped: tapping alone does not remove a notice,
        // only car in, paying or car out do.
        assertEquals(Arrays.asList("B01车辆请求离场", "A02有车辆驶入"), notices(main));
    }

    /** A pushed message as the SDK hands it on: DemoPushService starts the registered PushIntentService. */
    private static void push(String msg, int type, String plate, int orderId, int parkId) {
        // The JSON is joined without escaping, so msg and plate must not contain quotes or
        // backslashes.
        Application app = RuntimeEnvironment.getApplication();
        String json = "{\"msg\":\"" + msg + "\",\"type\":" + type + ",\"plateber\":\"" + plate
                + "\",\"order_id\":" + orderId + ",\"park_id\":" + parkId + "}";
        // The payload goes in as UTF-8 bytes, which keeps the non-ASCII notice texts and plates
        // intact.
        Intent intent = new Intent(app, DemoPushService.class).putExtra("payload", json.getBytes(Charset.forName("UTF-8")));
        Robolectric.buildService(DemoPushService.class, intent).create().startCommand(0, 1);
        // getNextStartedService takes the oldest intent DemoPushService passed to startService.
        // Robolectric only records it, so the test checks its target and runs that service itself.
        Intent message = shadowOf(app).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), message.getComponent().getClassName());
        Robolectric.buildService(PushIntentService.class, message).create().startCommand(0, 1);
        // Runs the UI work the services posted, so callers see the updated list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the notice rows the main screen shows, top first. */
    private static List<String> notices(MainActivity main) {
        ListView list = main.findViewById(R.id.lv_notify);
        // Idles first so pending adapter changes are in the list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each position goes through ParkingTest.row, so every counted row must be laid out on
            // screen.
            texts.add(((TextView) ParkingTest.row(list, i).findViewById(R.id.tv_status)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the notice row at position the way a tap reaches the list's item click listener, then
     * idles so the activity it starts is recorded for next/nextAwaited.
     */
    private static void tapNotice(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.lv_notify);
        list.performItemClick(ParkingTest.row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
