package com.renletec.pos;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renletec.pos.activity.FeedBackActivity;
import com.renletec.pos.activity.InParkingPrintActivity;
import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.activity.ParkingInfoActivity;
import com.renletec.pos.activity.ParkingListActivity;
import com.renletec.pos.activity.ParksGroupActivity;
import com.renletec.pos.activity.PayResultActivity;
import com.renletec.pos.activity.SearchResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parking check, parking info and the entry voucher. */
public class ParkingTest extends AppTest {

    /** A group's places, coloured by nb_status; tapping a free place opens it. */
    @Test
    public void placesOfGroupColouredByStatus() {
        park(backend, 7, "京B66666", 30);
        park(backend, 8, "京C12345", 30);
        MainActivity main = login("zhangsan", "123456");
        ParkingListActivity list = openGroup(main, 1, 4);
        assertEquals("B区", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertPlace(list, 0, "B01", null, R.color.green);
        assertPlace(list, 1, "京B66666", "B02", R.color.red);
        assertPlace(list, 2, "京C12345", "B03", R.color.orange);
        assertPlace(list, 3, "B04", null, R.color.green);

        ParkingInfoActivity info = tapPlace(list, 3);
        awaitText(info, R.id.tv_place, "B区B04");
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_in).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_parked).getVisibility());
    }

    /** Pick mode tag 2: the feedback form gets the tapped group back. */
    @Test
    public void groupPickReturnsGroup() {
        MainActivity main = login("lisi", "123456");
        click(main, R.id.ll_orders_unpay);
        FeedBackActivity feedback = next(FeedBackActivity.class);
        click(feedback, R.id.tv_parking_group);
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        ParksGroupActivity groups = Robolectric.buildActivity(ParksGroupActivity.class, pick.intent).setup().get();
        tap(groups, 2, 3);
        assertTrue(groups.isFinishing());
        shadowOf(feedback).receiveResult(pick.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertEquals("C区", ((TextView) feedback.findViewById(R.id.tv_parking_group)).getText().toString());
    }

    /** Car in at a free place picked from the grid; the grid and the main counters follow. */
    @Test
    public void carInAtPlaceFromGrid() throws Exception {
        MainActivity main = login("zhangsan", "123456");
        awaitText(main, R.id.tv_on_parking, "0");
        ParkingListActivity list = openGroup(main, 0, 5);
        ParkingInfoActivity info = tapPlace(list, 0);
        awaitText(info, R.id.tv_place, "A区A01");
        type(info, R.id.et_plater, "京C12345");
        click(info, R.id.btn_in);
        assertEquals(string(R.string.format_common_error, string(R.string.parking_info_photo)), ShadowToast.getTextOfLatestToast());
        click(info, R.id.tv_take_photo);
        photo(info, null);
        assertEquals(string(R.string.parking_info_photo_taken), text(info, R.id.tv_take_photo));
        click(info, R.id.btn_in);

        InParkingPrintActivity voucher = nextAwaited(InParkingPrintActivity.class);
        assertEquals("停车入场凭证", text(voucher, R.id.tv_title));
        assertTrue(info.isFinishing());
        awaitText(main, R.id.tv_on_parking, "1");
        assertEquals("14", text(main, R.id.tv_left_parking));
        awaitPlate(list, 0, "京C12345");
        assertPlace(list, 0, "京C12345", "A01", R.color.orange);
    }

    /** With no place known, missing fields are refused and the place is picked through the groups (tag 1). */
    @Test
    public void carInPicksPlaceThroughGroups() throws Exception {
        MainActivity main = login("zhangsan", "123456");
        click(main, R.id.ll_home_take);
        photo(main, "京D12345");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ParkingInfoActivity info = next(ParkingInfoActivity.class);
        assertEquals(string(R.string.parking_info_choose_place), text(info, R.id.tv_place));
        assertEquals("京D12345", text(info, R.id.et_plater));

        type(info, R.id.et_plater, " ");
        click(info, R.id.btn_in);
        assertEquals(string(R.string.format_common_error, string(R.string.parking_info_plater)), ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_plater, "京D12345");
        click(info, R.id.btn_in);
        assertEquals(string(R.string.format_common_error, string(R.string.parking_info_place)), ShadowToast.getTextOfLatestToast());

        click(info, R.id.tv_place);
        ShadowActivity.IntentForResult pickGroup = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ParksGroupActivity.TAG_GET_PARK, pickGroup.intent.getIntExtra("tag", 0));
        ParksGroupActivity groups = Robolectric.buildActivity(ParksGroupActivity.class, pickGroup.intent).setup().get();
        tap(groups, 2, 3);
        ShadowActivity.IntentForResult pickPlace = shadowOf(groups).getNextStartedActivityForResult();
        ParkingListActivity list = Robolectric.buildActivity(ParkingListActivity.class, pickPlace.intent).setup().get();
        tap(list, 1, 6);
        assertTrue(list.isFinishing());
        shadowOf(groups).receiveResult(pickPlace.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(groups.isFinishing());
        shadowOf(info).receiveResult(pickGroup.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertEquals("C02", text(info, R.id.tv_place));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(info, R.id.btn_in);
        InParkingPrintActivity voucher = nextAwaited(InParkingPrintActivity.class);
        assertTrue(text(voucher, R.id.tv_header).startsWith("车牌号：京D12345\n泊位：C区C02\n"));
    }

    /** A parked car with an unpaid order: the scanned code is refused, then cash pays the fee and the debt. */
    @Test
    public void parkedCarPays() throws Exception {
        park(backend, 2, "京B66666", 90);
        MainActivity main = login("zhangsan", "123456");
        awaitText(main, R.id.tv_on_charging, "1");
        ParkingListActivity list = openGroup(main, 0, 5);
        ParkingInfoActivity info = tapPlace(list, 1);
        awaitText(info, R.id.tv_plater, "京B66666");
        assertEquals("4.00元", text(info, R.id.tv_amount));
        assertEquals("1", text(info, R.id.tv_no_pay_count));
        assertEquals("6.00元", text(info, R.id.tv_no_pay_money));
        View pop = openPaymentPop(info);
        assertEquals("10.00元", ((TextView) pop.findViewById(R.id.tv_amount)).getText().toString());

        pop.findViewById(R.id.btn_pay).performClick();
        scanCode(info, "280012345678901234");
        awaitToast("支付失败：付款码未支付");
        assertFalse(info.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        payCash(pop);
        PayResultActivity result = nextAwaited(PayResultActivity.class);
        assertEquals("10.00", text(result, R.id.tv_amount));
        assertTrue(info.isFinishing());
        assertTrue(list.isFinishing());
        awaitText(main, R.id.tv_on_charging, "3");
        assertEquals("0", text(main, R.id.tv_on_parking));
    }

    /**
     * A car let out unpaid gets its voucher (every part shown; print opens the printer
     * picker), its place turns free and its order shows unpaid in the search.
     */
    @Test
    public void outUnpaidVoucherAndSearch() {
        park(backend, 3, "京C12345", 45);
        MainActivity main = login("zhangsan", "123456");
        ParkingListActivity list = openGroup(main, 0, 5);
        assertPlace(list, 2, "京C12345", "A03", R.color.orange);
        ParkingInfoActivity info = tapPlace(list, 2);
        awaitText(info, R.id.tv_plater, "京C12345");
        click(info, R.id.btn_out);

        InParkingPrintActivity voucher = nextAwaited(InParkingPrintActivity.class);
        assertEquals("停车离场凭证", text(voucher, R.id.tv_title));
        String[] header = text(voucher, R.id.tv_header).split("\n");
        assertEquals(4, header.length);
        assertEquals("车牌号：京C12345", header[0]);
        assertEquals("泊位：A区A03", header[1]);
        assertTrue(header[3].startsWith("离场时间："));
        assertEquals("", text(voucher, R.id.tv_list));
        assertEquals("停车费用：2.00元\n状态：未缴费", text(voucher, R.id.tv_content));
        assertEquals("本次停车费用未缴纳\n请尽快补缴", text(voucher, R.id.tv_bottom));
        assertEquals("城市停车管理服务有限公司", text(voucher, R.id.tv_comp));
        assertEquals(8, ((LinearLayout) voucher.findViewById(R.id.ll_content)).getChildCount());
        click(voucher, R.id.btn_print_voucher);
        PopupWindow picker = ReflectionHelpers.getField(ReflectionHelpers.getField(voucher, "mBluetoothPop"), "mPop");
        assertTrue(picker.isShowing());
        assertEquals(View.VISIBLE, picker.getContentView().findViewById(R.id.lv_devices).getVisibility());

        awaitPlate(list, 2, "A03");
        assertPlace(list, 2, "A03", null, R.color.green);
        type(main, R.id.et_search, "京C12345");
        ((TextView) main.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity search = next(SearchResultActivity.class);
        AdapterView<?> unpaid = search.findViewById(R.id.mLvUnPayOrder);
        awaitCount(unpaid, 1);
        assertEquals("A区A03", ((TextView) row(unpaid, 0).findViewById(R.id.tv_address)).getText().toString());
        assertEquals("2.0", ((TextView) row(unpaid, 0).findViewById(R.id.tv_amount)).getText().toString());
    }

    /** takePhoto, then drops the picker's and the camera's intents from the started activities. */
    static void photo(Activity caller, String qrText) throws Exception {
        takePhoto(caller, qrText);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Lets the backend hold a car parked at the place since the given minutes. */
    static void park(Object backend, int placeId, String plate, int minutes) {
        synchronized (backend) {
            ReflectionHelpers.callInstanceMethod(backend, "addOrder", ClassParameter.from(int.class, placeId),
                    ClassParameter.from(String.class, plate),
                    ClassParameter.from(long.class, System.currentTimeMillis() - minutes * 60000L));
        }
    }

    /** Parking check, then the group at the position; waits for its places. */
    private static ParkingListActivity openGroup(MainActivity main, int group, int places) {
        click(main, R.id.ll_parking_check);
        ParksGroupActivity groups = next(ParksGroupActivity.class);
        tap(groups, group, 3);
        ParkingListActivity list = next(ParkingListActivity.class);
        awaitCount((AdapterView<?>) list.findViewById(R.id.gv_list), places);
        return list;
    }

    private static ParkingInfoActivity tapPlace(ParkingListActivity list, int position) {
        tap(list, position, ((AdapterView<?>) list.findViewById(R.id.gv_list)).getCount());
        return next(ParkingInfoActivity.class);
    }

    /** Waits for the activity's grid to hold the items, then taps the one at the position. */
    private static void tap(Activity activity, int position, int count) {
        AdapterView<?> grid = activity.findViewById(R.id.gv_list);
        awaitCount(grid, count);
        grid.performItemClick(row(grid, position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPlace(ParkingListActivity list, int position, String main, String place, int colour) {
        View row = row((AdapterView<?>) list.findViewById(R.id.gv_list), position);
        assertEquals(main, ((TextView) row.findViewById(R.id.tv_plater)).getText().toString());
        TextView tvPlace = row.findViewById(R.id.tv_place);
        assertEquals(place == null ? View.GONE : View.VISIBLE, tvPlace.getVisibility());
        if (place != null) {
            assertEquals(place, tvPlace.getText().toString());
        }
        GradientDrawable background = (GradientDrawable) row.findViewById(R.id.ll_bg).getBackground();
        assertEquals(ContextCompat.getColor(list, colour), background.getColor().getDefaultColor());
    }

    /** Pays the parked car's fee in cash. */
    static void payCash(View pop) {
        View cash = ((LinearLayout) pop.findViewById(R.id.ll_payment_container)).getChildAt(2);
        assertEquals("现金支付", ((TextView) cash.findViewById(R.id.tv_payment_title)).getText().toString());
        cash.findViewById(R.id.ll_payment).performClick();
        pop.findViewById(R.id.btn_pay).performClick();
    }

    /** Opens the payment methods for the parked car once they and its fee have arrived. */
    static View openPaymentPop(final ParkingInfoActivity info) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(info, "mPayments") != null;
            }
        });
        click(info, R.id.btn_pay);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(info, "mPaymentPop") != null;
            }
        });
        PopupWindow window = ReflectionHelpers.getField(ReflectionHelpers.getField(info, "mPaymentPop"), "mPop");
        assertTrue(window.isShowing());
        return window.getContentView();
    }



    static void awaitCount(final AdapterView<?> list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
    }

    /** Waits until the grid shows the text at the position (it was reloaded). */
    private static void awaitPlate(ParkingListActivity list, final int position, final String text) {
        final AdapterView<?> grid = list.findViewById(R.id.gv_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) row(grid, position).findViewById(R.id.tv_plater)).getText().toString());
            }
        });
    }

    /** The row view the list shows at the position, after laying the list out. */
    static View row(AdapterView<?> list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
