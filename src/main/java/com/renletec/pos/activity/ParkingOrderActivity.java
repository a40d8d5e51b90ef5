/*
 * Lists parking orders under two tabs, unpaid (TAG_UNPAY) and history (TAG_HISTORY), through
 * OrderTask.getNoPayOrder with the tab value, a page number and an optional plate string. The
 * history tab also offers plate search, either typed or by uploading a photo whose recognised
 * plate feeds the same query. Three reply paths are kept apart. List replies go to an anonymous
 * listener in getOrderData, print replies go to the activity's own onSuccess and onFailed, and
 * photo uploads go to PhotoListener. A PAYED_SUCCESS event closes the screen.
 */
package com.renletec.pos.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.constants.ActionPhotoType;
import com.renletec.pos.constants.EventTags;
import com.renletec.pos.adapter.UnPayOrderAdapter;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.OrderEntity;
import com.renletec.pos.entity.OrderPayEntity;
import com.renletec.pos.entity.PhotoResultEntity;
import com.renletec.pos.entity.PrinterEntity;
import com.renletec.pos.printer.device.BtDeviceManager;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.OrderTask;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.utils.ToastUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

public class ParkingOrderActivity extends BaseActivity implements View.OnClickListener, BaseTask.OnCallBackParamsListener {

    public static final int TAG_UNPAY = 1;
    public static final int TAG_HISTORY = 2;
    /**
     * No method here changes it, so every request asks for page 1.
     */
    private int page = 1;
    /**
     * Sent with each list request and passed to the adapter. It also decides whether row taps open
     * details and whether the search row shows.
     */
    private int mTag = TAG_UNPAY;

    private OrderTask mOrderTask;
    /**
     * Shared instance used both to check the printer connection and to send the print data.
     */
    private BtDeviceManager mBtDeviceManager;
    private UnPayOrderAdapter mUnPayOrderAdapter;
    private ListView mLvOrders;
    private TextView mTvNoData, mTvOrdersUnpay, mTvOrdersHistory;
    private LinearLayout mLLOrdersUnpay, mLLOrdersHistory, mLLSearch;
    private View mOrdersUnpayLine, mOrdersHistoryLine;

    private EditText mEtSearch;
    private ImageView mIvSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpay_order);
        registerEventListener();
        initBase();
    }

    @Override
    public void findViews() {
        mLvOrders = queryViewById(R.id.lv_orders);
        mTvNoData = queryViewById(R.id.tv_no_data);
        mLLOrdersUnpay = queryViewById(R.id.ll_orders_unpay);
        mLLOrdersHistory = queryViewById(R.id.ll_orders_history);
        mTvOrdersUnpay = queryViewById(R.id.tv_orders_unpay);
        mTvOrdersHistory = queryViewById(R.id.tv_orders_history);
        mOrdersUnpayLine = queryViewById(R.id.orders_unpay_line);
        mOrdersHistoryLine = queryViewById(R.id.orders_history_line);

        mLLSearch = queryViewById(R.id.ll_search);
        mEtSearch = queryViewById(R.id.et_search);
        mIvSearch = queryViewById(R.id.iv_search);
    }

    @Override
    public void initViews() {
        mUnPayOrderAdapter = new UnPayOrderAdapter(this, new UnPayOrderAdapter.OnButtonListener() {
            @Override
            public void printClicked(OrderEntity orderEntity) {
                // The print data is requested only when a Bluetooth printer is connected.
                // Otherwise a toast appears and no request is made.
                if (mBtDeviceManager.isDeviceConnected()) {
                    // The order id is turned into a string by concatenation, for example 42
                    // becomes "42". The reply arrives in this activity's onSuccess.
                    mOrderTask.printer(mAuthContext.getToken(), orderEntity.order_id + "", ParkingOrderActivity.this);
                } else {
                    ToastUtils.showShort(R.string.printer_disconnect);
                }
            }
        });
        mLvOrders.setAdapter(mUnPayOrderAdapter);

        mLvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only do something in the unpaid tab. History rows ignore taps.
                if (mTag == TAG_UNPAY) {
                    OrderEntity entity = mUnPayOrderAdapter.getDataList().get(position);
                    Intent intent = new Intent(ParkingOrderActivity.this, ParkingInfoActivity.class);
                    // Opens the order's place, not the order itself, using the same "parkingId"
                    // key as ParkingListActivity.
                    intent.putExtra("parkingId", entity.park_place_id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setLeftIcon(R.mipmap.icon_return);
        setToolBarTitle(R.string.orders_parking);
    }

    @Override
    public void initData() {
        mBtDeviceManager = BtDeviceManager.getInstance();
        mOrderTask = new OrderTask();
        // resetTagView is not called here, so the first tab's colours and the hidden search row
        // come from the layout.
        mTag = TAG_UNPAY;
        getOrderData("");
    }

    @Override
    public void clickEvents() {
        mLLOrdersUnpay.setOnClickListener(this);
        mLLOrdersHistory.setOnClickListener(this);

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for the search action even when the keyword is empty, which
                // consumes it. Any other action returns false so the default editor handling still
                // runs.
                boolean handled = true;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = mEtSearch.getText().toString();
                    if (StringUtils.isNullOrEmpty(keyWord)) {
                        ToastUtils.showShort(R.string.search_error_no_platerNo);
                    } else {
                        openSearch(keyWord);
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera icon starts a photo search. Its result comes back in onActivityResult
                // under SEARCH_IMAGE_PICKER.
                openCamera(SEARCH_IMAGE_PICKER);
            }
        });

    }

    private void resetTagView() {
        // Highlights the active tab's label and underline. Only the history tab shows the search
        // row, so both typed and photo search are reachable only there.
        mTvOrdersUnpay.setTextColor(getResources().getColor(mTag == TAG_UNPAY ? R.color.colorPrimary : R.color.grey_8));
        mTvOrdersHistory.setTextColor(getResources().getColor(mTag == TAG_HISTORY ? R.color.colorPrimary : R.color.grey_8));
        mOrdersUnpayLine.setVisibility(mTag == TAG_UNPAY ? View.VISIBLE : View.INVISIBLE);
        mOrdersHistoryLine.setVisibility(mTag == TAG_HISTORY ? View.VISIBLE : View.INVISIBLE);

        mLLSearch.setVisibility(mTag == TAG_HISTORY ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the plate string as given. Initial load and tab switches pass "". Its own listener
     * keeps list replies away from the activity's onSuccess, which treats data as PrinterEntity.
     */
    private void getOrderData(String plateber) {
        mOrderTask.getNoPayOrder(mAuthContext.getToken(), plateber, mTag, page, new BaseTask.OnCallBackParamsListener() {
            @Override
            public void onSuccess(JsonResult jsonResult) {
                // Null data shows the empty-state text and hides the list. The adapter keeps its
                // old rows, which appear again on the next non-null reply. Non-null data with a
                // null getNopay() shows the list unchanged.
                mTvNoData.setVisibility(jsonResult.getData() == null ? View.VISIBLE : View.GONE);
                mLvOrders.setVisibility(jsonResult.getData() != null ? View.VISIBLE : View.GONE);
                if (jsonResult.getData() != null) {
                    OrderPayEntity entity = (OrderPayEntity) jsonResult.getData();
                    if (entity.getNopay() != null) {
                        // The adapter receives the current tab before the new rows, so rows are
                        // bound with the tab they were fetched for.
                        mUnPayOrderAdapter.setTag(mTag);
                        mUnPayOrderAdapter.addAllNew(entity.getNopay());
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                ToastUtils.showShort(errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two tab containers use this listener. An id matching neither leaves mTag as it
        // was, but the view reset and the reload below still run.
        switch (v.getId()) {
            case R.id.ll_orders_unpay:
                mTag = TAG_UNPAY;
                break;
            case R.id.ll_orders_history:
                mTag = TAG_HISTORY;
                break;
        }

        // Switching tabs reloads with an empty plate, which drops any active search filter. Text
        // typed into the search box stays.
        resetTagView();
        getOrderData("");
    }

    @Override
    public void onSuccess(JsonResult jsonResult) {
        // Only print replies reach this method, through printClicked. List and photo replies use
        // their own listeners.
        if (jsonResult.getData() != null) {
            PrinterEntity printerEntity = (PrinterEntity) jsonResult.getData();
            // Turns each literal two-character backslash-n sequence into a real line break before
            // printing. For example, a bottom text of "A\\nB" prints as two lines. bottom must not
            // be null.
            printerEntity.bottom = printerEntity.bottom.replace("\\n", "\n");
            mBtDeviceManager.sendParkData(printerEntity);
        }
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventListener();
    }

    @Subscriber(tag = EventTags.PAYED_SUCCESS)
    public void close(int type) {
        finish();
    }

    /**
     * The "TAKE" extra is passed to ImageGridActivity. The request code is returned as requestCode
     * in onActivityResult.
     */
    private void openCamera(int type) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the picker's own result code must match. Only the first picked
        // image is used.
        if (requestCode == SEARCH_IMAGE_PICKER && resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);


            if (!StringUtils.isNullOrEmpty(images.get(0).path)) {
                try {
                    // Type SEARCH marks a plate-search photo. resume() acts only on results carrying
                    // that type.
                    mOrderTask.uploadPhoto(mPhotoListener, mAuthContext.getToken(), ActionPhotoType.SEARCH, "", images.get(0).path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A single instance serves every upload. Its callbacks call back into this activity's dialog.
     */
    PhotoListener mPhotoListener = new PhotoListener();

    /**
     * Kept apart from the activity's own callbacks, so upload results are not handled as print
     * responses. Upload failures are shown as a toast.
     */
    class PhotoListener implements BaseTask.OnCallBackParamsListener {
        @Override
        public void onSuccess(JsonResult jsonResult) {
            if (jsonResult.getData() != null) {
                PhotoResultEntity entity = (PhotoResultEntity) jsonResult.getData();
                showPlaterResultDialog(entity);
            }
        }

        @Override
        public void onFailed(String error) {
            ToastUtils.showShort(error);
        }
    }

    /**
     * Shows the recognised plate, or a fallback message when none was read. The negative button
     * continues with that plate and the positive button retakes the photo.
     */
    private void showPlaterResultDialog(final PhotoResultEntity entity) {
        new AlertDialog.Builder(this)
                .setMessage(StringUtils.isNullOrEmpty(entity.plateber) ? getString(R.string.identification_car_platerber) : String.format(getString(R.string.format_identify_plater_as), entity.plateber))
                .setNegativeButton(R.string.resume_operate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resume(entity);
                    }
                }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openCamera(SEARCH_IMAGE_PICKER);
            }
        }).create().show();
    }

    private void resume(PhotoResultEntity entity) {
        // Searches only for results of type SEARCH. entity.type must not be null, or equals
        // throws.
        if (entity.type.equals(ActionPhotoType.SEARCH)) {
            openSearch(entity.plateber);
        }
    }

    /**
     * Typed and photo searches both end here. They reload the current tab filtered by the plate,
     * still on page 1.
     */
    private void openSearch(String plater) {
        getOrderData(plater);
    }

    /**
     * Request code for the picker, matched in onActivityResult and reused by the retry button.
     */
    private static final int SEARCH_IMAGE_PICKER = 1629;
}
