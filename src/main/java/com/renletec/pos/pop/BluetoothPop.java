/*
 * Popup that lists paired and discovered Bluetooth devices, lets the user connect or disconnect
 * one, and closes itself after a connection change. initPopView registers mOnBluetoothListener
 * with the BluetoothManager owned by the BtDeviceManager singleton, initializes it and loads the
 * paired devices; initPopControl then starts a scan. Scan results, status text and dismissal reach
 * the UI through Handler messages, and connection changes are also posted on EventBus under
 * UPDATE_BLUETOOTH_STATUS. The host must call onDestroy, or the shared manager keeps calling this
 * popup after it is gone.
 */
package com.renletec.pos.pop;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renletec.pos.R;
import com.renletec.pos.constants.EventTags;
import com.renletec.pos.adapter.BluetoothListAdapter;
import com.renletec.pos.printer.bluetooth.BluetoothManager;
import com.renletec.pos.printer.constants.Commands;
import com.renletec.pos.printer.device.BtDevice;
import com.renletec.pos.printer.device.BtDeviceManager;

import org.simple.eventbus.EventBus;

/**
 * 连接蓝牙
 */
public class BluetoothPop extends BasePopupWindow {
    private static final int UPDATE_LIST = 1449;
    private static final int FINISH_ACTIVITY = 1450;
    private static final int SHOW_STATUS = 1451;

    private BluetoothManager mBluetoothManager;

    private TextView mTvStatus;
    private ListView mLvDevices;
    private Button mBtnRescan;
    private ImageView mIvConnectedCover;
    private LinearLayout mLLContent;

    private BtDeviceManager mBtDeviceManager;
    private BluetoothListAdapter mBluetoothListAdapter;
    private BtDevice mSelectDevice;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LIST:
                    refreshScanList();
                    break;
                case FINISH_ACTIVITY:
                    dismiss();
                    break;
                case SHOW_STATUS:
                    // The text was resolved from its resource id in sendStatus before it was sent.
                    String text = (String) msg.obj;
                    mTvStatus.setText(text);
                    break;
            }
        }
    };

    /**
     * Registered with the shared BluetoothManager in initPopView, and removed by onDestroy.
     */
    BluetoothManager.OnBluetoothListener mOnBluetoothListener = new BluetoothManager.OnBluetoothListener() {
        @Override
        public void onRequestEnable() {
            // 通知界面请求打开蓝牙
            EventBus.getDefault().post(new Object(), EventTags.REQUEST_BLUETOOTH_OPEN);
        }

        @Override
        public void onScanDevices(BluetoothDevice device) {
            // Each discovered device is wrapped in a BtDevice, added to the manager's scan list,
            // and then UPDATE_LIST rebuilds the list view from the manager.
            BtDevice btDevice = new BtDevice();
            btDevice.device = device;
            mBtDeviceManager.addScanBtDevice(btDevice);
            handler.sendEmptyMessage(UPDATE_LIST);
        }

        @Override
        public void onStatusChanged(BluetoothDevice dev, int status) {
            // The device is looked up by its MAC address in the manager's lists rather than
            // compared by object.
            BtDevice btDevice = mBtDeviceManager.getBtDeviceByAddress(dev.getAddress());
            // A device that is not listed, such as a headset, leaves the list and the window alone.
            if (btDevice == null) {
                return;
            }
            // 已连接
            if (status == BtDevice.DEVICE_STATUS_CONNECTED) {
                mBtDeviceManager.addConnectedDevice(btDevice);
                // A successful connection registers the device with the manager and sends
                // Commands.ESC through readData, and then the list is swapped for the connected
                // cover.
                mBtDeviceManager.readData(Commands.ESC);
                mLLContent.setVisibility(View.GONE);
                mIvConnectedCover.setVisibility(View.VISIBLE);
                // success, finish
                handler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 1000);
            } else {
                    // Any status other than connected removes the device from the connected set
                    // and closes the popup at once.
                    mBtDeviceManager.removeConnectedDevice(btDevice);
                    // 断开连接,连接失败 关闭本窗口
                    handler.sendEmptyMessage(FINISH_ACTIVITY);
            }
            // btDevice is the manager's object and mSelectDevice is the adapter's item, so both
            // get the new status, whichever one the row draws from.
            btDevice.status = status;
            // Null when the printer was connected from BluetoothActivity, not from this list.
            if (mSelectDevice != null) {
                mSelectDevice.status = status;
            }
            mBluetoothListAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(btDevice, EventTags.UPDATE_BLUETOOTH_STATUS);
        }

        @Override
        public void onFinishedScan() {
            sendStatus(R.string.scan_finish);
        }
    };

    public BluetoothPop(Context context) {
        super(context);
    }

    /**
     * The host calls this when it is destroyed, so the shared manager stops calling this popup.
     */
    public void onDestroy() {
        // Goes through the singleton rather than mBluetoothManager, which stays null if the popup
        // was never shown.
        BtDeviceManager.getInstance().getBluetoothManager().removeBluetoothListener(mOnBluetoothListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_bluetooth;
    }

    @Override
    protected int getPopAnimation() {
        // An animation style of 0 turns off the window animation.
        return 0;
    }
    @Override
    protected void initPopView(View container) {
        mTvStatus = container.findViewById(R.id.tv_status);
        mLvDevices = container.findViewById(R.id.lv_devices);
        mBtnRescan = container.findViewById(R.id.btn_rescan);
        mIvConnectedCover = container.findViewById(R.id.iv_connected_cover);
        mLLContent = container.findViewById(R.id.ll_content);

        mBtDeviceManager = BtDeviceManager.getInstance();
        mBluetoothManager = mBtDeviceManager.getBluetoothManager();
        mBluetoothManager.addBluetoothListener(mOnBluetoothListener);
        mBluetoothManager.init();

        mBluetoothListAdapter = new BluetoothListAdapter(mContext);
        mLvDevices.setAdapter(mBluetoothListAdapter);
        mLvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery is stopped before connecting, since a discovery left running slows
                // Bluetooth connection attempts.
                mBluetoothManager.cancelDiscovery();
                mSelectDevice = (BtDevice) mBluetoothListAdapter.getItem(position);

                // 已连接则断开，否则连接
                if (mSelectDevice.status == BtDevice.DEVICE_STATUS_CONNECTED) {
                    // closePort takes no device: it closes whatever port the manager has open.
                    mBtDeviceManager.closePort();
                } else {
                    // The connection uses the manager's record for this address instead of the
                    // adapter's item.
                    mBtDeviceManager.openPort(mBtDeviceManager.getBtDeviceByAddress(mSelectDevice.device.getAddress()));
                }
            }
        });

        mBtnRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rescan reloads the paired list and, while the popup is shown, reruns
                // initPopControl, which starts a new scan.
                notifyDataChange();
            }
        });

        addPairDeviceList();
    }

    @Override
    protected void initPopControl() {
        // Each scan shows the scanning text and brings the list back, since an earlier connection
        // may have left the connected cover showing.
        sendStatus(R.string.bluetooth_scanning);
        mBluetoothManager.scan();
        mLLContent.setVisibility(View.VISIBLE);
        mIvConnectedCover.setVisibility(View.GONE);
    }

    private void addPairDeviceList() {
        // The manager's paired list is reset from the adapter's current paired devices and then
        // pushed to the list adapter.
        mBtDeviceManager.setPairBtDeviceList(mBluetoothManager.getPairedDevices());
        mBluetoothListAdapter.addAllNew(mBtDeviceManager.getPairBtDeviceList());
    }

    /**
     * 刷新搜索到的蓝牙设备信息
     */
    private void refreshScanList() {
        // Rebuilt on every discovered device: paired devices first, then the scanned devices.
        mBluetoothListAdapter.addAllNew(mBtDeviceManager.getPairBtDeviceList());
        mBluetoothListAdapter.addAllUpdate(mBtDeviceManager.getScanBtDeviceList());
    }

    @Override
    public void notifyDataChange() {
        addPairDeviceList();
        super.notifyDataChange();
    }

    private void sendStatus(int res) {
        // Builds the message by hand and resolves the string with the popup's context when it is
        // sent.
        Message msg = new Message();
        msg.what = SHOW_STATUS;
        msg.obj = mContext.getString(res);
        handler.sendMessage(msg);
    }
}
