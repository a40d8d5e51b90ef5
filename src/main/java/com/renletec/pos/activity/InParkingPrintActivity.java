/*
 * Shows a parking entry voucher built from a PrinterEntity passed in the launching intent, and
 * prints it over Bluetooth. initData reads the entity, turns escaped line breaks in its footer
 * into real ones, and fills the views through setViewData. setViewData joins each text section
 * into one TextView and inserts a dash divider after each non-empty section. The print button uses
 * the shared BtDeviceManager: with no connected device it opens the BluetoothPop so one can be
 * picked, otherwise it sends the same entity that was rendered.
 */
package com.renletec.pos.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.entity.PrinterEntity;
import com.renletec.pos.pop.BluetoothPop;
import com.renletec.pos.printer.device.BtDeviceManager;

import java.util.List;

public class InParkingPrintActivity extends BaseActivity {


    private TextView mTvTitle, mTvHeader,
            mTvList,  mTvContent,  mTvBottom,mTvComp;

    private Button mBtnPrintVoucher;

    private ImageView mLeftIcon;

    private LinearLayout mLLContent;


    private BtDeviceManager mBtDeviceManager;
    private BluetoothPop mBluetoothPop;

    /**
     * Voucher data from the intent extra "printerEntity"; when the extra is absent it stays null,
     * the views are left unfilled and the print button sends nothing.
     */
    private PrinterEntity mPrinterEntity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_parking_print);
        initBase();
    }

    @Override
    public void findViews() {
        mTvTitle = queryViewById(R.id.tv_title);
        mTvHeader = queryViewById(R.id.tv_header);
        mTvList = queryViewById(R.id.tv_list);
        mTvContent = queryViewById(R.id.tv_content);
        mTvBottom = queryViewById(R.id.tv_bottom);
        mBtnPrintVoucher = queryViewById(R.id.btn_print_voucher);
        mLeftIcon = queryViewById(R.id.left_icon);
        mLLContent = queryViewById(R.id.ll_content);
        mTvComp = queryViewById(R.id.tv_comp);
    }

    @Override
    public void clickEvents() {
        mBtnPrintVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while disconnected only opens the picker, so the user taps again after
                // connecting in order to print.
                if (!mBtDeviceManager.isDeviceConnected()) {
                    mBluetoothPop.showPop(null, Gravity.CENTER, 0, 0);
                    // Refreshes the picker's device list right after it is shown.
                    mBluetoothPop.notifyDataChange();
                } else {
                    if(mPrinterEntity!=null){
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
    public void initData() {
        mBtDeviceManager = BtDeviceManager.getInstance();
        mBluetoothPop = new BluetoothPop(this);

        mPrinterEntity = (PrinterEntity) getIntent().getSerializableExtra("printerEntity");

        if(mPrinterEntity!=null){
            String info = mPrinterEntity.bottom;
            // The extra carries the two characters backslash and n as text, so "a\nb" written that
            // way ends up as two lines. The entity field itself is changed, so both the footer
            // view and the data later sent to the printer get the converted text.
            mPrinterEntity.bottom = info.replace("\\n", "\n");
            setViewData();
        }
    }



    private void setViewData(){
        LayoutInflater mInflater = LayoutInflater.from(this);

        mTvTitle.setText(mPrinterEntity.title);

        List<String> headers = mPrinterEntity.header;
        // A null header list and an empty one both skip the text and its divider.
        if(headers!=null&&headers.size()>0){
            StringBuffer stringBuffer = new StringBuffer();
            for (String head:headers){
                stringBuffer.append(head).append("\n");
            }
            // Each line is followed by a newline, so cutting at the last one drops only the
            // trailing break: ["A","B"] builds "A\nB\n", lastIndexOf gives 3, and the view gets
            // "A\nB".
            mTvHeader.setText(stringBuffer.subSequence(0,stringBuffer.lastIndexOf("\n")).toString());
            View dashLine = mInflater.inflate(R.layout.dash,null);
            // Inserted by child index; each addView shifts later children by one, so the indices 4
            // and 6 below count this divider when it was added.
            mLLContent.addView(dashLine,2);
        }

        List<List<String >> list = mPrinterEntity.list;
        if(list!=null&&list.size()>0){
            // Every block goes into the one list view, followed by one dash line.
            StringBuffer stringBuffer = new StringBuffer();
            for (List<String> arr:list){
                for (String data:arr){
                    stringBuffer.append(data).append("\n");
                }
            }
            // All inner lists are flattened in order with the same trailing-newline trim, so
            // [["a"],["b","c"]] shows as three lines.
            mTvList.setText(stringBuffer.subSequence(0,stringBuffer.lastIndexOf("\n")).toString());
            View dashLine = mInflater.inflate(R.layout.dash,null);
            mLLContent.addView(dashLine,4);
        }

        List<String> contents = mPrinterEntity.content;
        if(contents!=null&&contents.size()>0){
            StringBuffer stringBuffer = new StringBuffer();
            for (String content:contents){
                stringBuffer.append(content).append("\n");
            }
            mTvContent.setText(stringBuffer.subSequence(0,stringBuffer.lastIndexOf("\n")).toString());
            View dashLine = mInflater.inflate(R.layout.dash,null);
            mLLContent.addView(dashLine,6);
        }

        mTvBottom.setText(mPrinterEntity.bottom);

        mTvComp.setText(mPrinterEntity.comp);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.grey_e_9;
    }

    @Override
    protected void onDestroy() {
        // Releases the picker before the base class tears the activity down.
        mBluetoothPop.onDestroy();
        super.onDestroy();
    }
}
