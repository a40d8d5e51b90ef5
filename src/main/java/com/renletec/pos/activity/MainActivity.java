/*
 * Home screen of the parking POS app: it shows the index counters fetched by UserTask, a
 * swipe-to-dismiss list of pushed notices held by NotifyHandler, plate search by typed text or by
 * an uploaded camera photo, sign-on/sign-off, and the Bluetooth printer pop. Users for whom
 * isChecker is true get a PatrolmanManager, and all other users get the printer manager,
 * BluetoothPop, OrderTask and the notice list. Server replies come back through listener
 * callbacks, and other parts of the app reach it through @Subscriber event tags (printer status,
 * pushes, parking in and out, payment, logout). Both photo flows record a request code that picks
 * the upload type; the server echoes that type so resume knows which screen to open. getNotifyList
 * uses the adapter built in initViews, so initViews must run before initData.
 */
package com.renletec.pos.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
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
import com.renletec.pos.adapter.NotifyListAdapter;
import com.renletec.pos.entity.IndexEntity;
import com.renletec.pos.entity.JsonResult;
import com.renletec.pos.entity.NoPayOrderStatus;
import com.renletec.pos.entity.PhotoResultEntity;
import com.renletec.pos.entity.PushReceiveDataEntity;
import com.renletec.pos.entity.WorkStatusEntity;
import com.renletec.pos.pop.BluetoothPop;
import com.renletec.pos.printer.bluetooth.BluetoothManager;
import com.renletec.pos.printer.constants.PrinterCommand;
import com.renletec.pos.printer.constants.ResultCode;
import com.renletec.pos.printer.device.BtDevice;
import com.renletec.pos.printer.device.BtDeviceManager;
import com.renletec.pos.push.NotifyHandler;
import com.renletec.pos.task.BaseTask;
import com.renletec.pos.task.OrderTask;
import com.renletec.pos.task.UserTask;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.utils.SystemUtils;
import com.renletec.pos.utils.ToastUtils;
import com.renletec.pos.wrapper.PatrolmanManager;
import com.renletec.pos.wrapper.swipe.SwipeDismissListViewTouchListener;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseActivity implements BaseTask.OnCallBackParamsListener, NotifyHandler.OnNotifyChangeListener {

    private ListView mLvNotify;
    private LinearLayout mLLHomeTake;
    private LinearLayout mLLParkingCheck;
    private LinearLayout mLLOrdersUnpay;
    private LinearLayout mLLSign;
    private LinearLayout mLLConnectPrinter;
    private EditText mEtSearch;
    private ImageView mIvSearch;
    /**
     * Counter views filled by UserIndexListener from the index response.
     */
    private TextView mTvOnParking;
    private TextView mTvLeftParking;
    private TextView mTvTotalParking;
    /**
     * Sign label and icon, switched together by setSign from the work status.
     */
    private TextView mTvSign;
    private ImageView mIvSign;
    private TextView mTvNoNotify;
    private TextView mTvNoCharging;
    private TextView mTvOnCharging;
    /**
     * Printer manager singleton, assigned in initData only when the user is not a checker.
     */
    private BtDeviceManager mBtDeviceManager;
    private UserTask mUserTask;
    private NotifyListAdapter mNotifyListAdapter;
    /**
     * Request code for the runtime permission request made by requestPermission.
     */
    private static final int REQUEST_CODE = 4; //权限请求码
    private PatrolmanManager mPatrolmanManager;
    private BluetoothPop mBluetoothPop;
    /**
     * Request codes for the two camera flows. onActivityResult uses them to choose the upload
     * type, and the retry button reopens the matching one.
     */
    private static final int SEARCH_IMAGE_PICKER = 1629;
    private static final int INDEX_IMAGE_PICKER = 1630;
    /**
     * Path of the last index photo, set only by the INDEX picker result, so that resume can pass
     * it to ParkingInfoActivity as imgPath.
     */
    private String mIndexImgPath = "";
    private OrderTask mOrderTask;
    private SwipeDismissListViewTouchListener mTouchListener;
    /**
     * Holds the pushed notices and reports changes to this activity through onNotifyChanged.
     */
    private NotifyHandler mNotifyHandler = new NotifyHandler(this);
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH};
    /**
     * Permissions not yet granted, filled by checkPermission and read by requestPermission.
     */
    ArrayList<String> per = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerEventListener();
        initBase();
        // checkPermission must run first, because requestPermission only asks for what it put in
        // per.
        checkPermission();
        requestPermission();
    }

    @Override
    public void findViews() {
        mLvNotify = queryViewById(R.id.lv_notify);
        mLLHomeTake = queryViewById(R.id.ll_home_take);
        mLLParkingCheck = queryViewById(R.id.ll_parking_check);
        mLLOrdersUnpay = queryViewById(R.id.ll_orders_unpay);
        mLLSign = queryViewById(R.id.ll_sign);
        mLLConnectPrinter = queryViewById(R.id.ll_connect_printer);
        mEtSearch = queryViewById(R.id.et_search);
        mIvSearch = queryViewById(R.id.iv_search);
        mTvOnParking = queryViewById(R.id.tv_on_parking);
        mTvLeftParking = queryViewById(R.id.tv_left_parking);
        mTvTotalParking = queryViewById(R.id.tv_total_parking);
        mTvSign = queryViewById(R.id.tv_sign);
        mIvSign = queryViewById(R.id.iv_sign);
        mTvNoNotify = queryViewById(R.id.tv_no_notify);
        mTvNoCharging = queryViewById(R.id.tv_no_charging);
        mTvOnCharging = queryViewById(R.id.tv_on_charging);
    }

    public void bluetoothEvent(View view) {

        Intent intent = new Intent(this, BluetoothActivity.class);
        startActivity(intent);
    }

    public void demoEvent(View view) {
        // Sends the manager's demo data to the printer.
        mBtDeviceManager.sendDemoData();
    }

    public void queryEvent(View view) {
        // Sends the ESC query command to the connected printer.
        mBtDeviceManager.sendData(PrinterCommand.esc);
    }

    public void disconnectBluetooth(View view) {
        mBtDeviceManager.closePort();
    }

    @Override
    public void initData() {
        mUserTask = new UserTask();
        // Counters are requested for both roles before the role split.
        refreshData();
        if (!mAuthContext.isChecker()) {
            mBtDeviceManager = BtDeviceManager.getInstance();
            mBluetoothPop = new BluetoothPop(this);
            mOrderTask = new OrderTask();
            getNotifyList();
        } else {
            mPatrolmanManager = new PatrolmanManager(this, getWindow().getDecorView());
            mPatrolmanManager.init();
        }
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setToolBarTitle(R.string.app_name);
        setRightIcon(R.mipmap.icon_settings);
        // A long press on the toolbar title toasts the app version. Returning true consumes the
        // press, so no click follows it.
        getToolBar().getBar().findViewById(R.id.title).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String version = SystemUtils.getVersion(MainActivity.this);
                ToastUtils.showShort(version);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Event subscriptions, the notify handler and the printer pop are released before
        // super.onDestroy, so no event, notify or printer callback reaches this finished activity.
        unregisterEventListener();
        mNotifyHandler.onDestroy();
        if (mBluetoothPop != null) {
            mBluetoothPop.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Only DEVICE_STATUS_CONNECTED shows the sign icon; any other status clears it by passing 0. A
     * null device leaves the icon unchanged.
     */
    @Subscriber(tag = EventTags.UPDATE_BLUETOOTH_STATUS)
    public void updateBluetoothStatus(BtDevice device) {
        if (device != null) {
            setLeftIcon(device.status == BtDevice.DEVICE_STATUS_CONNECTED ? R.mipmap.icon_bluetooth_sign : 0);
        }
    }

    /**
     * EscHandler posts one ESC_STATE_* bit of the printer's reply, or 0 when none is set.
     */
    @Subscriber(tag = EventTags.QUERY_PRINTER_STATUS)
    public void showPrinterStatus(int status) {
        if (status == ResultCode.ESC_STATE_COVER_OPEN) {
            ToastUtils.showShort(R.string.printer_cover_open);
        } else if (status == ResultCode.ESC_STATE_PAPER_ERR) {
            ToastUtils.showShort(R.string.printer_paper_err);
        } else if (status == ResultCode.ESC_STATE_ERR_OCCURS) {
            ToastUtils.showShort(R.string.printer_err_occurs);
        } else {
            ToastUtils.showShort(R.string.printer_normal);
        }
    }


    private void checkPermission() {
        for (String permission : permissions) {
            // Each permission not granted is collected, so only the missing ones are requested.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //进入到这里代表没有权限.
                per.add(permission);
            }
        }
    }

    private void requestPermission() {
        if (per.size() > 0) {
            String[] permissionArray = new String[per.size()];
            // toArray fills the presized array and returns it, so the array holds exactly the
            // collected permissions.
            ActivityCompat.requestPermissions(this, per.toArray(permissionArray), REQUEST_CODE);
        }
    }


    @Override
    public void clickEvents() {

        mLLHomeTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index photo flow: its result is uploaded as type INDEX and leads to parking
                // info.
                openCamera(INDEX_IMAGE_PICKER);
            }
        });

        mLLConnectPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBluetoothPop.showPop(null, Gravity.CENTER, 0, 0);
                // Refreshes the pop's device list each time it is shown.
                mBluetoothPop.notifyDataChange();
            }
        });

        mLLOrdersUnpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ParkingOrderActivity.class);
                startActivity(intent);
            }
        });

        mLLParkingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ParksGroupActivity.class);
                startActivity(intent);
            }
        });

        mLLSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignDialog();
            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Returning true even for empty text consumes
                // the action, and other actions return false so the keyboard handles them
                // normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = mEtSearch.getText().toString();
                    if (StringUtils.isNullOrEmpty(text)) {
                        ToastUtils.showShort(R.string.search_error_no_platerNo);
                        return true;
                    }
                    openSearch(text);
                    return true;
                }
                return false;
            }
        });

        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo search flow: the result is uploaded as type SEARCH and leads to search
                // results.
                openCamera(SEARCH_IMAGE_PICKER);
            }
        });


    }

    /**
     * 只进行拍照
     */
    private void openCamera(int requestCode) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        // The request code comes back unchanged in onActivityResult, which picks the upload type
        // from it.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_ENABLE_BT is the one requestBluetoothOpen uses for the system enable-bluetooth
        // prompt. The pop is refreshed only if it exists and has been initialised.
        if (requestCode == BluetoothManager.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                if (mBluetoothPop != null && mBluetoothPop.isInit()) {
                    mBluetoothPop.notifyDataChange();
                }
            } else {
                ToastUtils.showShort(R.string.bluetooth_open_failed);
            }
        } else if (requestCode == SEARCH_IMAGE_PICKER) {
            // Only RESULT_CODE_ITEMS carries picked images. Only the first image is used, and an
            // empty path ends handling without an upload.
            if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                if (StringUtils.isNullOrEmpty(images.get(0).path)) {
                    return;
                }
                try {
                    // Upload type SEARCH marks a search photo. resume later checks the same string to
                    // open the search screen.
                    mOrderTask.uploadPhoto(mPhotoListener, mAuthContext.getToken(), ActionPhotoType.SEARCH, "", images.get(0).path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == INDEX_IMAGE_PICKER) {
            // Same checks as the search branch, but the path is also kept in mIndexImgPath before
            // upload for resume to forward.
            if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                if (StringUtils.isNullOrEmpty(images.get(0).path)) {
                    return;
                }
                mIndexImgPath = images.get(0).path;
                try {
                    mOrderTask.uploadPhoto(mPhotoListener, mAuthContext.getToken(), ActionPhotoType.INDEX, "", images.get(0).path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The base class still receives every result after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initViews() {
        mNotifyListAdapter = new NotifyListAdapter(this);
        mLvNotify.setAdapter(mNotifyListAdapter);
        // Creates mTouchListener, which the next two lines install, so it must run first.
        addSwipeListViewListener();
        mLvNotify.setOnTouchListener(mTouchListener);
        mLvNotify.setOnScrollListener(mTouchListener.makeScrollListener());
        mLvNotify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter rows are PushReceiveDataEntity notices taken from NotifyHandler.
                PushReceiveDataEntity entity = (PushReceiveDataEntity) mNotifyListAdapter.getItem(position);
                // TYPE_IN opens parking info directly. Other types first ask the server for the
                // unpaid-order status, and QueryUnPayOrderListener picks the screen.
                if (entity.getType() == PushReceiveDataEntity.TYPE_IN) {
                    Intent intent = new Intent(MainActivity.this, ParkingInfoActivity.class);
                    intent.putExtra("parkingId", entity.getPark_id());
                    intent.putExtra("platerNo", entity.getPlateber());
                    startActivity(intent);
                } else {
                    // The entity is captured in the listener so the later async reply still knows
                    // which notice was clicked.
                    mOrderTask.getNoPayOrderStatus(mAuthContext.getToken(), entity.getPlateber(), new QueryUnPayOrderListener(entity));
                }
            }
        });
    }

    @Subscriber(tag = EventTags.REQUEST_BLUETOOTH_OPEN)
    public void requestBluetoothOpen(Object object) {
        // Shows the system prompt to turn Bluetooth on; the answer arrives in onActivityResult
        // under REQUEST_ENABLE_BT.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, BluetoothManager.REQUEST_ENABLE_BT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted so that exit can demand a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long mFirstExitTime = 0;

    private void exit() {
        // Example: a press at 10000 ms with 0 stored gives 10000 > 2000, so it toasts and stores
        // 10000. A press at 11500 gives 1500, so the activity finishes. A press at 12500 would
        // give 2500 and toast again.
        if ((System.currentTimeMillis() - mFirstExitTime) > 2000) {
            ToastUtils.showShort(R.string.will_exit_by_click_again);
            mFirstExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    @Override
    public void onSuccess(JsonResult jsonResult) {
        if (jsonResult.getData() != null) {
            WorkStatusEntity entity = (WorkStatusEntity) jsonResult.getData();
            setSign(entity.getWork_status());
            // Counters are reloaded so the index matches the new duty state.
            refreshData();
            ToastUtils.showShort(entity.getWork_status() == 1 ? R.string.sign_on_success : R.string.sign_off_success);
            // On sign-off the printer port is closed if connected, then the charge statistics
            // screen opens.
            if (entity.getWork_status()!=1){
                if (mBtDeviceManager.isDeviceConnected()){
                    mBtDeviceManager.closePort();
                }
                Intent intent = new Intent(this, ChargeStatisticsActivity.class);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtils.showShort(errorMsg);
    }

    @Override
    public void onNotifyChanged(int type, PushReceiveDataEntity entity) {
        // Type and entity are ignored: the whole list is copied from the handler again and the
        // empty label is updated.
        mNotifyListAdapter.addAllNew(mNotifyHandler.getNotifyList());
        initNotifyView(mNotifyListAdapter.getCount());
    }

    /**
     * Fills the counters and sign state from the index request made by refreshData. A failed
     * request leaves the views as they were.
     */
    class UserIndexListener implements BaseTask.OnCallBackParamsListener {

        @Override
        public void onSuccess(JsonResult jsonResult) {
            if (jsonResult.getData() != null) {
                IndexEntity indexEntity = (IndexEntity) jsonResult.getData();
                // Appending "" turns each number into a string, because setText(int) would treat
                // the number as a resource ID.
                mTvOnParking.setText(indexEntity.car_in + "");
                mTvLeftParking.setText(indexEntity.car_free + "");
                mTvTotalParking.setText(indexEntity.car_total + "");
                mTvNoCharging.setText(indexEntity.no_pay + "");
                mTvOnCharging.setText(indexEntity.pay + "");
                setSign(indexEntity.work_status);

            }
        }

        @Override
        public void onFailed(String errorMsg) {

        }
    }

    /**
     * One shared listener for both photo uploads. The result dialog tells the flows apart by the
     * entity type.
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
        public void onFailed(String errorMsg) {
            ToastUtils.showShort(errorMsg);
        }
    }

    /**
     * Reply to the unpaid-order status query for a clicked notice that is not TYPE_IN.
     */
    class QueryUnPayOrderListener implements BaseTask.OnCallBackParamsListener {

        PushReceiveDataEntity mPushReceiveDataEntity;

        public QueryUnPayOrderListener(PushReceiveDataEntity pushReceiveDataEntity) {
            mPushReceiveDataEntity = pushReceiveDataEntity;
        }

        @Override
        public void onSuccess(JsonResult jsonResult) {
            if (jsonResult.getData() != null) {
                NoPayOrderStatus noPayOrderStatus = (NoPayOrderStatus) jsonResult.getData();
                // STATUS_NOT_EXIST goes to parking info and any other status to search results.
                // Both get the same parking, plate and order extras, plus tag TAG_OUT.
                Intent intent = new Intent(MainActivity.this, noPayOrderStatus.status == NoPayOrderStatus.STATUS_NOT_EXIST
                        ? ParkingInfoActivity.class : SearchResultActivity.class);
                intent.putExtra("parkingId", mPushReceiveDataEntity.getPark_id());
                intent.putExtra("platerNo", mPushReceiveDataEntity.getPlateber());
                intent.putExtra("orderId", mPushReceiveDataEntity.getOrder_id());
                intent.putExtra("tag", SearchResultActivity.TAG_OUT);
                startActivity(intent);

            }
        }

        /**
         * Failure is ignored, so the click opens nothing.
         */
        @Override
        public void onFailed(String errorMsg) {

        }
    }

    /**
     * Single instance created with the activity and passed to every uploadPhoto call.
     */
    PhotoListener mPhotoListener = new PhotoListener();

    /**
     * Status 1 shows the sign-off action and signed icon; any other value shows sign-on. The
     * status is also written to the user entity when one exists.
     */
    private void setSign(int workStatus) {
        mTvSign.setText(workStatus == 1 ? R.string.sign_off : R.string.sign_on);

        mIvSign.setImageResource(workStatus == 1 ? R.mipmap.icon_signed : R.mipmap.icon_sign);
        if (mAuthContext.getUserEntity() != null) {
            mAuthContext.getUserEntity().setWorkStatus(workStatus);
        }
    }

    private void refreshData() {
        // A new listener per call; the counter views are filled when the reply arrives.
        mUserTask.getMainIndex(mAuthContext.getToken(), new UserIndexListener());
    }

    private void openSearch(String text) {
        // Used by typed search and by resume for SEARCH photos; the plate goes as platerNo.
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("platerNo", text);
        startActivity(intent);
    }

    /**
     * Payment and departure both reload the counters and drop the park's TYPE_OUT notices.
     */
    @Subscriber(tag = EventTags.PAYED_SUCCESS)
    public void paySuccess(int parkId) {
        refreshData();
        mNotifyHandler.removeByParkId(parkId, PushReceiveDataEntity.TYPE_OUT);

    }

    @Subscriber(tag = EventTags.PARKING_OUT)
    public void out(int parkId) {
        refreshData();
        mNotifyHandler.removeByParkId(parkId, PushReceiveDataEntity.TYPE_OUT);
    }

    @Subscriber(tag = EventTags.PARKING_IN)
    public void in(int parkId) {
        refreshData();
        // Entering vehicles remove TYPE_IN notices for the park. Paid and departed events call with
        // TYPE_OUT.
        mNotifyHandler.removeByParkId(parkId, PushReceiveDataEntity.TYPE_IN);
    }

    @Subscriber(tag = EventTags.PUSH_RECEIVE_DATA)
    public void receiver(PushReceiveDataEntity entity) {
        // The notice is added to the handler before the sound plays.
        mNotifyHandler.add(entity);
        // Every push plays the notification sound, but only TYPE_OUT pushes reload the index
        // counters.
        paySystemSound();
        if (entity.getType() == PushReceiveDataEntity.TYPE_OUT) {
            refreshData();
        }
    }

    private void initNotifyView(int size) {
        // The no-notice label is visible only when the list has 0 rows.
        mTvNoNotify.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
    }

    private void getNotifyList() {
        // Loads notices already held by the handler; it runs in initData for users who are not
        // checkers.
        mNotifyListAdapter.addAllNew(mNotifyHandler.getNotifyList());
        initNotifyView(mNotifyListAdapter.getCount());
    }

    private void addSwipeListViewListener() {
        mTouchListener = new SwipeDismissListViewTouchListener(mLvNotify, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            public boolean canDismiss(int position) {
                // Every row can be swiped away.
                return true;
            }

            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // Positions come in descending order, so removing the higher one first keeps lower
                // positions valid: with [5, 2], removing 5 leaves item 2 where it was.
                for (int position : reverseSortedPositions) {
                    mNotifyHandler.remove(position);
                }
            }
        });
    }

    private void showPlaterResultDialog(final PhotoResultEntity entity) {
        // With no recognised plate the dialog shows the identification message; otherwise it shows
        // the plate in the formatted text.
        new AlertDialog.Builder(this).setMessage(StringUtils.isNullOrEmpty(entity.plateber)
                ? getString(R.string.identification_car_platerber)
                : String.format(getString(R.string.format_identify_plater_as), entity.plateber)).setNegativeButton(R.string.resume_operate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continues with the photo result; resume picks the screen from the echoed type.
                resume(entity);
            }
        }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reopens the picker that produced the photo.
                openCamera(ActionPhotoType.SEARCH.equals(entity.type) ? SEARCH_IMAGE_PICKER : INDEX_IMAGE_PICKER);
            }
        }).create().show();
    }

    private void resume(PhotoResultEntity entity) {
        // The type string echoes the upload type, SEARCH or INDEX. Any other value
        // does nothing.
        if (entity.type.equals(ActionPhotoType.SEARCH)) {
            openSearch(entity.plateber);
        } else if (entity.type.equals(ActionPhotoType.INDEX)) {
            Intent intent = new Intent(this, ParkingInfoActivity.class);
            // For INDEX results the entity id is passed as parkingId together with the stored
            // photo path.
            intent.putExtra("parkingId", entity.id);
            intent.putExtra("platerNo", entity.plateber);
            intent.putExtra("imgPath", mIndexImgPath);
            startActivity(intent);
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    protected void onToolBarRightButtonClicked() {
        // The right toolbar icon set in initToolbar opens settings.
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void showLogoutDialog() {
        // Confirming logs out only while off duty; on duty it shows the sign-off tip.
        new AlertDialog.Builder(this).setMessage(R.string.sure_exchange_account).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mAuthContext.isUserOnWorking()) {
                    ToastUtils.showShort(R.string.sign_off_tip);
                } else {
                    mAuthContext.logout();
                }
            }
        }).create().show();
    }

    @Subscriber(tag = EventTags.LOGOUT)
    public void logout(Object o) {
        // Opens login and finishes this screen, so back does not return to it.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void showSignDialog() {
        // The message names the next action: sign off when on duty, else sign on. Confirming calls
        // turnWork with this activity as listener, so the reply lands in onSuccess or onFailed.
        new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.format_dialog_sign), getString(mAuthContext.isUserOnWorking() ? R.string.sign_off : R.string.sign_on))).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mUserTask.turnWork(mAuthContext.getToken(), MainActivity.this);
            }
        }).create().show();
    }

    private void paySystemSound() {

        // Plays the default notification sound once for each push received.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
        r.play();


    }
}
