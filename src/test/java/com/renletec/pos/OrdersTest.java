package com.renletec.pos;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renletec.pos.activity.MainActivity;
import com.renletec.pos.activity.ParkingInfoActivity;
import com.renletec.pos.activity.ParkingOrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static com.renletec.pos.SearchPayTest.awaitDialog;
import static com.renletec.pos.SearchPayTest.message;
import static com.renletec.pos.SearchPayTest.post;
import static com.renletec.pos.SearchPayTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The index photo and the order list. The tall screen lets the list lay out all its rows. */
@Config(qualifiers = "h1200dp")
public class OrdersTest extends AppTest {

    @Test
    public void indexPhotoOpensParkingInfoOfTheParkedCar() throws Exception {
        MainActivity main = collector();
        post("order/in", "park_place_id", "7", "plateber", "京B66666");
        click(main, R.id.ll_home_take);
        takePhoto(main, "京B66666");
        AlertDialog dialog = awaitDialog(null);
        assertEquals(string(R.string.format_identify_plater_as, "京B66666"), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final ParkingInfoActivity info = next(ParkingInfoActivity.class);
        assertEquals(7, info.getIntent().getIntExtra("parkingId", 0));
        assertTrue(new File(info.getIntent().getStringExtra("imgPath")).isFile());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "B区B02".equals(text(info, R.id.tv_place));
            }
        });
        assertEquals("京B66666", text(info, R.id.tv_plater));
        assertEquals(string(R.string.parking_info_photo_taken), text(info, R.id.tv_take_photo));
    }

    @Test
    public void ordersTabsOpenSearchAndPrint() {
        MainActivity main = collector();
        post("order/in", "park_place_id", "1", "plateber", "京A11111");
        post("order/out", "order_id", "3");
        post("payment/index", "type", "2", "pay_type", "2", "order_id", "0", "is_nopay", "0", "auth_code", "",
                "order_ids", "3");
        click(main, R.id.ll_orders_unpay);
        ParkingOrderActivity orders = next(ParkingOrderActivity.class);
        ListView list = orders.findViewById(R.id.lv_orders);
        awaitFirstRow(list, 1, "京B66666");
        assertEquals("￥6.0", text(row(list, 0), R.id.tv_amount));
        assertEquals(string(R.string.amount_owed_), text(row(list, 0), R.id.tv_amount_type_text));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_print).getVisibility());
        list.performItemClick(row(list, 0), 0, 0);
        final ParkingInfoActivity info = next(ParkingInfoActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "B区B01".equals(text(info, R.id.tv_place));
            }
        });

        click(orders, R.id.ll_orders_history);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_search).getVisibility());
        awaitFirstRow(list, 2, "京A11111");
        assertEquals("￥2.0", text(row(list, 0), R.id.tv_amount));
        assertEquals(string(R.string.paid_account_), text(row(list, 0), R.id.tv_amount_type_text));
        list.performItemClick(row(list, 0), 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        EditText search = orders.findViewById(R.id.et_search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(string(R.string.search_error_no_platerNo), ShadowToast.getTextOfLatestToast());
        search.setText("京B66666");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitFirstRow(list, 1, "京B66666");
        assertEquals("￥4.0", text(row(list, 0), R.id.tv_amount));
        row(list, 0).findViewById(R.id.btn_print).performClick();
        assertEquals(string(R.string.printer_disconnect), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity collector() {
        MainActivity main = login("zhangsan", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    private static void awaitFirstRow(final ListView list, final int count, final String plate) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count && row(list, count - 1) != null
                        && plate.equals(((TextView) row(list, 0).findViewById(R.id.tv_platerNo)).getText().toString());
            }
        });
    }
}
