/*
 * Shows the paid amount after a payment and prints a voucher on a Bluetooth printer. initData
 * shows "totalMoney" and, when "orderIds" is present, asks OrderTask for the print content, which
 * onSuccess keeps in mPrinterEntity after turning escaped line breaks into real ones. The print
 * button sends that content when a printer is connected and otherwise opens BluetoothPop to pick
 * one. When an UPDATE_BLUETOOTH_STATUS event then reports a device, the stored content is sent
 * without another tap. Until the print request succeeds mPrinterEntity is null and neither path
 * sends anything.
 */
package com.renletec.pos.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.constants.EventTags;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.PrinterEntity;
import com.renletec.pos.pop.BluetoothPop;
import com.renletec.pos.printer.device.BtDevice;
import com.renletec.pos.printer.device.BtDeviceManager;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.OrderTask;
import com.renletec.pos.utils.StringUtils;

import org.simple.eventbus.Subscriber;

public class PayResultActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener {

    private TextView mTvAmount;
    private Button mBtnPrintVoucher;
    private ImageView mLeftIcon;

    private BluetoothPop mBluetoothPop;
    private BtDeviceManager mBtDeviceManager;

    /**
     * Set only by onSuccess, and both print paths check it for null before sending.
     */
    private PrinterEntity mPrinterEntity;

    private OrderTask mOrderTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        registerEventListener();
        initBase();
    }

    @Override
    public void findViews() {
        mTvAmount = queryViewById(R.id.tv_amount);
        mBtnPrintVoucher = queryViewById(R.id.btn_print_voucher);
        mLeftIcon = queryViewById(R.id.left_icon);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        mBtDeviceManager = BtDeviceManager.getInstance();
        mBluetoothPop = new BluetoothPop(this);
        mOrderTask = new OrderTask();
        String money = getIntent().getStringExtra("totalMoney");
        // A missing or empty extra shows "0.00"; a supplied value is shown exactly as given.
        mTvAmount.setText(StringUtils.isNullOrEmpty(money) ? "0.00" : money);
        String ids = getIntent().getStringExtra("orderIds");
        // Without order ids no print request is made, so mPrinterEntity stays null and nothing can
        // be printed.
        if (!StringUtils.isNullOrEmpty(ids)) {
            mOrderTask.printer(mAuthContext.getToken(), ids, this);
        }
    }

    @Override
    public void clickEvents() {
        mBtnPrintVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mBtDeviceManager.isDeviceConnected()) {
                    // When no printer is connected, the pop is shown and its list refreshed;
                    // printing then waits for the Bluetooth status event instead of happening
                    // here.
                    mBluetoothPop.showPop(null, Gravity.CENTER, 0, 0);
                    mBluetoothPop.notifyDataChange();
                } else {
                    if (mPrinterEntity != null) {
                        mBtDeviceManager.sendParkData(mPrinterEntity);
                    }
                }
            }
        });

        mLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        if (jsonResult.getData() != null) {
            mPrinterEntity = (PrinterEntity) jsonResult.getData();
            String info =mPrinterEntity.bottom;
            // The server sends line breaks as the two characters backslash and n, so a footer such
            // as "Thanks\nBye" written that way prints on two lines.
            mPrinterEntity.bottom = info.replace("\\n","\n");
        }
    }

    @Override
    public void onFailed(String errorMsg) {

    }

    @Subscriber(tag = EventTags.UPDATE_BLUETOOTH_STATUS)
    public void updateBluetoothStatus(BtDevice btDevice) {
        // A null device is ignored; otherwise the stored payload is sent at once, so the voucher
        // prints as soon as a device is reported, if the print data has already arrived.
        if (btDevice != null) {
            if (mPrinterEntity != null) {
                mBtDeviceManager.sendParkData(mPrinterEntity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventListener();
        // The pop is released together with the event registration when the screen goes away.
        mBluetoothPop.onDestroy();
    }
}
