package com.renletec.pos;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renletec.pos.activity.ChargeStatisticsActivity;
import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.activity.PayResultActivity;
import com.renletec.pos.activity.SearchResultActivity;
import com.renletec.pos.printer.device.BtDevice;
import com.renletec.pos.printer.device.BtDeviceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static com.renletec.pos.AccountTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dashboard counters, sign on / sign off, charge statistics. */
public class DashboardTest extends AppTest {


    static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countersFromIndex() {
        MainActivity main = login("zhangsan", "123456");
        // Seed: 15 places, no car parked, order 1 unpaid, order 2 paid, not signed on.
        awaitText(main, R.id.tv_total_parking, "15");
        assertEquals("0", text(main, R.id.tv_on_parking));
        assertEquals("15", text(main, R.id.tv_left_parking));
        assertEquals("1", text(main, R.id.tv_no_charging));
        assertEquals("1", text(main, R.id.tv_on_charging));
        assertEquals(string(R.string.sign_on), text(main, R.id.tv_sign));
        assertEquals(R.mipmap.icon_sign, icon(main, R.id.iv_sign));
        // Signed on, the main screen opened again shows the sign state that user/index reports.
        AccountTest.signOn(main);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitText(again, R.id.tv_sign, string(R.string.sign_off));
        assertEquals(R.mipmap.icon_signed, icon(again, R.id.iv_sign));
    }

    @Test
    public void signOnAndOff() {
        BtDevice printer = new BtDevice();
        printer.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BtDeviceManager.getInstance().openPort(printer);
        BtDeviceManager.getInstance().addConnectedDevice(printer);
        assertTrue(BtDeviceManager.getInstance().isDeviceConnected());

        MainActivity main = login("zhangsan", "123456");
        awaitText(main, R.id.tv_total_parking, "15");
        click(main, R.id.ll_sign);
        assertEquals(string(R.string.format_dialog_sign, string(R.string.sign_on)), confirm());
        awaitText(main, R.id.tv_sign, string(R.string.sign_off));
        assertEquals(R.mipmap.icon_signed, icon(main, R.id.iv_sign));
        assertEquals(string(R.string.sign_on_success), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(BtDeviceManager.getInstance().isDeviceConnected());

        click(main, R.id.ll_sign);
        assertEquals(string(R.string.format_dialog_sign, string(R.string.sign_off)), confirm());
        awaitText(main, R.id.tv_sign, string(R.string.sign_on));
        assertEquals(R.mipmap.icon_sign, icon(main, R.id.iv_sign));
        assertEquals(string(R.string.sign_off_success), ShadowToast.getTextOfLatestToast());
        assertFalse(BtDeviceManager.getInstance().isDeviceConnected());
        next(ChargeStatisticsActivity.class);
    }

    @Test
    public void chargeStatisticsAfterCashPayment() {
        MainActivity main = login("zhangsan", "123456");
        awaitText(main, R.id.tv_no_charging, "1");
        // Cash payment of 京B66666's unpaid order (6.00) from the plate search.
        type(main, R.id.et_search, "京B66666");
        ((EditText) main.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final SearchResultActivity search = next(SearchResultActivity.class);
        final ListView unpaid = (ListView) search.findViewById(R.id.mLvUnPayOrder);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unpaid.getAdapter().getCount() == 1 && ReflectionHelpers.getField(search, "mPayments") != null;
            }
        });
        unpaid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        unpaid.layout(0, 0, 480, 800);
        unpaid.getChildAt(0).findViewById(R.id.cb_check).performClick();
        assertEquals("6.00", text(search, R.id.mTvTotalAmount));
        click(search, R.id.mOneBuy);
        View pop = ReflectionHelpers.getField(ReflectionHelpers.getField(search, "mPaymentPop"), "mContainer");
        View cash = ((ViewGroup) pop.findViewById(R.id.ll_payment_container)).getChildAt(2);
        assertEquals("现金支付", ((TextView) cash.findViewById(R.id.tv_payment_title)).getText().toString());
        cash.performClick();
        pop.findViewById(R.id.btn_pay).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // The dashboard reloads: no unpaid order left, two paid.
        awaitText(main, R.id.tv_no_charging, "0");
        assertEquals("2", text(main, R.id.tv_on_charging));

        // Signing off opens the statistics: the seeded cash 4.00 plus this 6.00.
        click(main, R.id.ll_sign);
        confirm();
        awaitText(main, R.id.tv_sign, string(R.string.sign_off));
        click(main, R.id.ll_sign);
        confirm();
        ChargeStatisticsActivity statistics = nextAwaited(ChargeStatisticsActivity.class);
        awaitText(statistics, R.id.tv_total_charge, "10.00" + string(R.string.unit));
        assertEquals("0.00" + string(R.string.unit), text(statistics, R.id.tv_scan_charge));
        assertEquals("10.00" + string(R.string.unit), text(statistics, R.id.tv_cash_charge));
    }
}
