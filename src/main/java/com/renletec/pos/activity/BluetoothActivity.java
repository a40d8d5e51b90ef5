/*
 * Lists Bluetooth printers and connects to the one the user taps. initData registers this screen
 * as a listener on the BluetoothManager held by the BtDeviceManager singleton, calls init and
 * shows paired devices. If the user grants the enable request, paired devices are reloaded and a
 * scan starts. Each device found is stored in the device manager, and the list is redrawn through
 * the handler. When a listed device connects it is recorded, sent an ESC read command and
 * announced on EventBus, and the screen closes; a disconnect removes it from the connected set.
 */
package com.renletec.pos.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renletec.pos.R;
import com.renletec.pos.constants.EventTags;
import com.renletec.pos.adapter.BluetoothListAdapter;
import com.renletec.pos.printer.bluetooth.BluetoothManager;
import com.renletec.pos.printer.constants.Commands;
import com.renletec.pos.printer.device.BtDevice;
import com.renletec.pos.printer.device.BtDeviceManager;
import com.renletec.pos.utils.ToastUtils;

import org.simple.eventbus.EventBus;

public class BluetoothActivity extends BaseActivity implements BluetoothManager.OnBluetoothListener {

    private ListView lv_bluetooth;
    /**
     * Message codes handled by the handler field below.
     */
    private static final int UPDATE_LIST = 1449;
    private static final int FINISH_ACTIVITY = 1450;

    private BluetoothListAdapter mBluetoothListAdapter;

    private BluetoothManager mBluetoothManager;
    private BtDeviceManager mBtDeviceManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        initBase();
    }

    @Override
    public void findViews() {
        lv_bluetooth = queryViewById(R.id.lv_bluetooth);
    }

    @Override
    public void initViews() {
        initListView();
    }

    @Override
    public void initData() {
        mBtDeviceManager = BtDeviceManager.getInstance();
        mBluetoothManager = mBtDeviceManager.getBluetoothManager();
        // The listener is added before init, so callbacks that init triggers reach this screen.
        mBluetoothManager.addBluetoothListener(this);
        mBluetoothManager.init();

        addPairDeviceList();
    }

    private void initListView() {
        mBluetoothListAdapter = new BluetoothListAdapter(this);
        lv_bluetooth.setAdapter(mBluetoothListAdapter);

        lv_bluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//连接对应MAC地址的蓝牙
                // Discovery is stopped before connecting. The tapped row's device is then looked
                // up by MAC address in the manager, so the port opens on the manager's own
                // BtDevice instance.
                mBluetoothManager.cancelDiscovery();
                BtDevice device = (BtDevice) mBluetoothListAdapter.getItem(position);
                mBtDeviceManager.openPort(mBtDeviceManager.getBtDeviceByAddress(device.device.getAddress()));
            }
        });
    }

    @Override
    public void onRequestEnable() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The same request code is matched in onActivityResult.
        startActivityForResult(enableIntent, BluetoothManager.REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BluetoothManager.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {//点击确认按钮
                // Paired devices are reloaded now that Bluetooth is on, then discovery starts.
                addPairDeviceList();
                mBluetoothManager.scan();
            } else {//点击取消按钮或点击返回键
                ToastUtils.showShort(R.string.bluetooth_open_failed);
            }
        }
    }

    @Override
    public void onScanDevices(BluetoothDevice device) {
        BtDevice btDevice = new BtDevice();
        btDevice.device = device;
        mBtDeviceManager.addScanBtDevice(btDevice);

        // The scan callback only stores the device; the adapter is refreshed on the handler's
        // thread.
        handler.sendEmptyMessage(UPDATE_LIST);
    }

    @Override
    public void onStatusChanged(BluetoothDevice device, int status) {
        BtDevice btDevice = mBtDeviceManager.getBtDeviceByAddress(device.getAddress());
        // A device that is not listed here, such as a headset, is passed over.
        if (btDevice == null) {
            return;
        }
        if (status == BtDevice.DEVICE_STATUS_CONNECTED) {
            ToastUtils.showShort(device.getName() + "已连接");
            // On connect the device is recorded, an ESC command goes out through readData, and the
            // screen closes via the handler.
            mBtDeviceManager.addConnectedDevice(btDevice);
            mBtDeviceManager.readData(Commands.ESC);

            handler.sendEmptyMessage(FINISH_ACTIVITY);
        } else {
            ToastUtils.showShort(device.getName() + "已断开");
            mBtDeviceManager.removeConnectedDevice(btDevice);
        }
        // The status is stored for both outcomes before subscribers tagged UPDATE_BLUETOOTH_STATUS
        // are notified, so they see the new state.
        mBtDeviceManager.setDeviceConnected(btDevice, status);
        EventBus.getDefault().post(btDevice, EventTags.UPDATE_BLUETOOTH_STATUS);
    }

    @Override
    public void onFinishedScan() {
        ToastUtils.showShort("扫描完成");
    }

    @Override
    protected void onDestroy() {
        // The manager outlives this screen, so it must stop calling it.
        mBluetoothManager.removeBluetoothListener(this);
        super.onDestroy();
    }

    /**
     * 更新列表的全部数据
     */
    private void refreshScanList() {
        // Rebuilds the list from both stored lists on every scan hit, rather than appending only
        // the newly found device.
        mBluetoothListAdapter.addAllNew(mBtDeviceManager.getPairBtDeviceList());
        mBluetoothListAdapter.addAllUpdate(mBtDeviceManager.getScanBtDeviceList());
    }

    /**
     * 将已配对的设备添加至列表，并展示到界面上
     */
    private void addPairDeviceList() {
        // Paired devices reported by the system replace the manager's paired list, and the adapter
        // then shows that list.
        mBtDeviceManager.setPairBtDeviceList(mBluetoothManager.getPairedDevices());
        mBluetoothListAdapter.addAllNew(mBtDeviceManager.getPairBtDeviceList());
    }

    /**
     * Built with the no-argument constructor, the handler is bound to the thread that creates the
     * activity, so list updates and closing run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LIST:
                    refreshScanList();
                    break;
                case FINISH_ACTIVITY:
                    // Closing goes through onBackPressed, the same path the toolbar's left button
                    // uses.
                    onBackPressed();
                    break;
            }
        }
    };
}
