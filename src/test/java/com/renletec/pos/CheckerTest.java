/*
 * Logs in with the checker account and checks what the main screen shows for that role and the
 * screens its tiles open: the not-charging list, the lot and toll summaries with one group's
 * places, and the patrol feedback form with its type picker, group picker and photos. Data that
 * only a collector creates is set up by calling the app's task classes directly with a collector
 * token and waiting for the reply through call, so the setup uses the same client code and backend
 * as the screens. Lists are read by rendering each adapter row and joining chosen text views,
 * after waiting until the list's request has filled the adapter.
 */
package com.renletec.pos;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renletec.pos.activity.FeedBackActivity;
import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.activity.NoChargingActivity;
import com.renletec.pos.activity.ParkingListCheckerActivity;
import com.renletec.pos.activity.ParksGroupActivity;
import com.renletec.pos.activity.TotalParksGroupActivity;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.LoginEntity;
import com.renletec.pos.pop.ProblemTypePop;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.LoginTask;
import com.renletec.pos.task.OrderTask;
import com.renletec.pos.task.UserTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checker's main screen and what it opens. */
public class CheckerTest extends AppTest {

    /**
     * For this account each collector view in the loop must be GONE and the charging tile VISIBLE,
     * with two tiles showing other labels.
     */
    @Test
    public void checkerMainScreen() {
        final MainActivity main = login("lisi", "123456");
        for (int id : new int[]{R.id.ll_search, R.id.ll_sign, R.id.ll_connect_printer, R.id.ll_home_take,
                R.id.rl_notify_title, R.id.rl_notify_content}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_charging).getVisibility());
        assertEquals(string(R.string.total_parking_check), text(main.findViewById(R.id.tv_parking_check)));
        assertEquals(string(R.string.patrol_feedback), text(main.findViewById(R.id.tv_bill)));
        // The seed holds one closed unpaid order and one paid order.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main.findViewById(R.id.tv_no_charging)).equals("1");
            }
        });
        assertEquals("1", text(main.findViewById(R.id.tv_on_charging)));

        // Each tile starts its own screen; next takes and builds it at once, so the queue is empty
        // again before the following click.
        click(main, R.id.tv_no_charging_text);
        next(NoChargingActivity.class);
        click(main, R.id.ll_parking_check);
        next(TotalParksGroupActivity.class);
        click(main, R.id.ll_orders_unpay);
        next(FeedBackActivity.class);
    }

    /**
     * turnWork with the collector token puts that collector on duty before the checker logs in, so
     * the list names the collector for the groups they are scheduled on and shows not_scheduled
     * for the remaining group.
     */
    @Test
    public void notChargedShowsScheduledCollector() {
        final String token = collectorToken();
        call(new Task() {
            @Override
            public void run(BaseTask.OnCallBackParamsListener listener) {
                new UserTask().turnWork(token, listener);
            }
        });
        MainActivity main = login("lisi", "123456");
        click(main, R.id.tv_no_charging_text);
        NoChargingActivity screen = next(NoChargingActivity.class);
        AdapterView<?> grid = screen.findViewById(R.id.gv_list);
        // 张三 works A区 and B区.
        assertEquals(Arrays.asList("A区 张三", "B区 张三", "C区 " + string(R.string.not_scheduled)),
                rows(grid, R.id.tv_address, R.id.tv_user));
    }

    /**
     * The in call registers the car with the photo file and plate, so the lot counts and the place
     * colours below include it.
     */
    @Test
    public void lotAndTollWatching() throws Exception {
        final String token = collectorToken();
        final String photo = photo();
        // 张三 parks a car at B02.
        call(new Task() {
            @Override
            public void run(BaseTask.OnCallBackParamsListener listener) {
                new OrderTask().in(token, photo, 7, "京A12345", listener);
            }
        });

        MainActivity main = login("lisi", "123456");
        click(main, R.id.ll_parking_check);
        TotalParksGroupActivity check = next(TotalParksGroupActivity.class);
        AdapterView<?> lots = check.findViewById(R.id.gv_list);
        // For B区 the second and third columns are 1 and 3, which together make the four places B01
        // to B04 listed below.
        assertEquals(Arrays.asList("A区 0 5", "B区 1 3", "C区 0 6"),
                rows(lots, R.id.tv_address, R.id.tv_in_parking_num, R.id.tv_no_parking_num));
        // Position 1 picks the second row, B区; the view passed is null, so this only works while
        // the item listener reads the position and not the view.
        lots.performItemClick(null, 1, 1);
        ParkingListCheckerActivity places = next(ParkingListCheckerActivity.class);
        assertEquals("B区", text(places.findViewById(R.id.title)));
        AdapterView<?> grid = places.findViewById(R.id.gv_list);
        assertEquals(Arrays.asList("B01", "B02", "B03", "B04"), rows(grid, R.id.tv_plater));
        // The occupied B02 at row 1 must use the red background and the free B01 the green one;
        // background reports the resource id each drawable was created from.
        assertEquals(R.drawable.bg_item_grid_red, background(grid, 1));
        assertEquals(R.drawable.bg_item_grid_green, background(grid, 0));

        // Switching to the toll tab swaps which underline is visible and what fl_container shows.
        click(check, R.id.ll_toll_watching);
        assertEquals(View.VISIBLE, check.findViewById(R.id.toll_watching_line).getVisibility());
        assertEquals(View.INVISIBLE, check.findViewById(R.id.lot_watching_line).getVisibility());
        AdapterView<?> tolls = check.findViewById(R.id.lv_list);
        // Seed: A02 paid 4.00 in cash, B01 owes 6.00.
        assertEquals(Arrays.asList("A区 4.00 扫码：0.00元 现金：4.00元 0.00", "B区 0.00 扫码：0.00元 现金：0.00元 6.00",
                "C区 0.00 扫码：0.00元 现金：0.00元 0.00"),
                rows(tolls, R.id.tv_address, R.id.tv_real_toll_money, R.id.tv_scan, R.id.tv_cash, R.id.tv_un_toll_money));

        // Turned, the screen is made anew: the tabs that the system brings back are not left under new ones.
        ActivityController<TotalParksGroupActivity> turned = Robolectric.buildActivity(TotalParksGroupActivity.class).setup();
        // The toll tab is chosen before recreate so the saved state has a tab to bring back; a
        // child count of 2 would mean the restored tab and a new one are stacked.
        click(turned.get(), R.id.ll_toll_watching);
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.fl_container)).getChildCount());
    }

    /**
     * The form is submitted after each field is filled, so each required field's error appears in
     * the order the form checks them: problem type, group, minutes, description, then photos.
     */
    @Test
    public void patrolFeedback() throws Exception {
        MainActivity main = login("lisi", "123456");
        click(main, R.id.ll_orders_unpay);
        final FeedBackActivity form = next(FeedBackActivity.class);
        submitShows(form, string(R.string.format_common_error, string(R.string.problem_type)));

        // The types arrive from user/feedbackType; 收费员缺岗 is the third.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click is repeated inside the wait because mProblemTypePop stays null until a
                // click after the types have arrived builds it.
                click(form, R.id.tv_problem_type);
                return ReflectionHelpers.getField(form, "mProblemTypePop") != null;
            }
        });
        ProblemTypePop typePop = ReflectionHelpers.getField(form, "mProblemTypePop");
        View types = ((PopupWindow) ReflectionHelpers.getField(typePop, "mPop")).getContentView();
        ((AdapterView<?>) types.findViewById(R.id.vv_type)).performItemClick(null, 2, 2);
        // Position 2 is picked, then tv_sure confirms it into the form's problem type text.
        types.findViewById(R.id.tv_sure).performClick();
        assertEquals("收费员缺岗", text(form.findViewById(R.id.tv_problem_type)));
        submitShows(form, string(R.string.format_common_error, string(R.string.parking_group)));

        click(form, R.id.tv_parking_group);
        // The group picker is started for a result with tag 2; the test builds it, a row click
        // finishes it, and its result is passed back to the form by hand.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(2, pick.intent.getIntExtra("tag", 0));
        ParksGroupActivity groups = Robolectric.buildActivity(ParksGroupActivity.class, pick.intent).setup().get();
        AdapterView<?> groupGrid = groups.findViewById(R.id.gv_list);
        assertEquals(Arrays.asList("A区", "B区", "C区"), rows(groupGrid, R.id.tv_name));
        groupGrid.performItemClick(null, 1, 1);
        assertTrue(groups.isFinishing());
        shadowOf(form).receiveResult(pick.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertEquals("B区", text(form.findViewById(R.id.tv_parking_group)));
        submitShows(form, string(R.string.format_common_error, string(R.string.violation_time_len)));

        type(form, R.id.et_violation_minute, "15");
        submitShows(form, string(R.string.format_common_error, string(R.string.problem_description)));
        type(form, R.id.et_problem_des, "B区收费员不在岗");
        submitShows(form, string(R.string.need_upload_pic_error));

        // Three photos, the second taken away again.
        for (int id : new int[]{R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3}) {
            click(form, id);
            takePhoto(form, null);
        }
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_pic3_d).getVisibility());
        click(form, R.id.iv_pic2_d);
        assertEquals(View.INVISIBLE, form.findViewById(R.id.iv_pic2_d).getVisibility());
        click(form, R.id.btn_submit);
        awaitToast(string(R.string.feedback_success));
        assertTrue(form.isFinishing());

        // feedbacks is read by reflection from the backend this class started, so this needs PORT
        // above 0; position 2 in the picker is stored as type=3 and B区 as park_group_id=2.
        List<?> stored = ReflectionHelpers.getField(backend, "feedbacks");
        assertEquals(1, stored.size());
        assertEquals("{user=lisi, type=3, park_group_id=2, timelen=15, content=B区收费员不在岗, files=2}",
                stored.get(0).toString());
    }

    /**
     * The toast is read right after the click without waiting, so only refusals decided on the
     * main thread can be checked this way.
     */
    private static void submitShows(FeedBackActivity form, String toast) {
        click(form, R.id.btn_submit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Lets call hand a listener to any of the app's task methods.
     */
    interface Task {
        void run(BaseTask.OnCallBackParamsListener listener);
    }

    /** Runs one of the app's tasks (setup) and waits for its reply. */
    private static JsonResult call(Task task) {
        // The one-element array carries the reply out of the anonymous listener; onFailed throws
        // so that a refused setup step fails the test instead of returning a null reply.
        final JsonResult[] reply = new JsonResult[1];
        task.run(new BaseTask.OnCallBackParamsListener() {
            @Override
            public void onSuccess(JsonResult jsonResult) {
                reply[0] = jsonResult;
            }

            @Override
            public void onFailed(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /** The collector 张三 logs in through the app's task (not its screen). */
    private static String collectorToken() {
        // The reply data is cast to LoginEntity, so a reply of another shape fails here with a
        // ClassCastException.
        JsonResult reply = call(new Task() {
            @Override
            public void run(BaseTask.OnCallBackParamsListener listener) {
                new LoginTask().login("zhangsan", "123456", listener);
            }
        });
        return ((LoginEntity) reply.getData()).token;
    }

    private static String photo() throws Exception {
        // The task needs a path to an existing file; the content is three arbitrary bytes, and
        // each call overwrites the same car.jpg.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "car.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file.getPath();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Each row as the texts of the given views, joined by spaces; waits for the rows to arrive. */
    private static List<String> rows(final AdapterView<?> list, int... ids) {
        // Waiting for a non-empty adapter means that an expected empty list times out instead of
        // matching.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered anew with a null convertView, so the texts come from the
            // adapter's data; e.g. tv_address and tv_user give "A区 张三".
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            for (int id : ids) {
                sb.append(sb.length() > 0 ? " " : "").append(text(row.findViewById(id)));
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    private static int background(AdapterView<?> grid, int position) {
        // Renders the row anew and asks the shadow drawable which resource id built its
        // background, so a test can compare it with R.drawable ids.
        View row = grid.getAdapter().getView(position, null, grid);
        Drawable bg = row.findViewById(R.id.ll_bg).getBackground();
        return shadowOf(bg).getCreatedFromResId();
    }
}
