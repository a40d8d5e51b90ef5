/*
 * Wraps the default Bluetooth adapter to discover nearby devices, report link connect and
 * disconnect events and list paired devices, passing each event to registered OnBluetoothListener
 * callbacks. init finds the adapter and registers one broadcast receiver. It then either asks
 * listeners to have Bluetooth enabled or starts a scan, and onActivityResult resumes the scan once
 * enabling succeeds. The receiver turns system broadcasts into listener calls, and close cancels
 * discovery and unregisters it. scan, close and getPairedDevices all depend on the adapter that
 * init sets.
 */
package com.renletec.pos.printer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.renletec.pos.R;
import com.renletec.pos.printer.device.BtDevice;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙管理类
 */
public class BluetoothManager extends ContextWrapper {

    /**
     * Request code that onActivityResult matches; a result arriving with any other code is
     * ignored.
     */
    public static final int REQUEST_ENABLE_BT = 2;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Duplicates are allowed, so a listener added twice receives every event twice;
     * removeBluetoothListener drops one occurrence.
     */
    private List<OnBluetoothListener> mOnBluetoothListeners = new ArrayList<>();
    /**
     * Tracks whether mBroadcastReceiver is registered, so registering and unregistering each
     * happen once; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mRegistered;


    public BluetoothManager(Context context) {
        super(context);
        mOnBluetoothListeners.clear();
    }

    public void addBluetoothListener(OnBluetoothListener listener) {
        if (listener != null) {
            mOnBluetoothListeners.add(listener);
        }
    }

    public void removeBluetoothListener(OnBluetoothListener listener) {
        mOnBluetoothListeners.remove(listener);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                // Only unbonded devices with a non-empty address and name pass, and only when the
                // name contains a fixed marker string; paired devices are listed through
                // getPairedDevices instead.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED && !StringUtils.isNullOrEmpty(device.getAddress()) && !StringUtils.isNullOrEmpty(device.getName())) {
                    if (device.getName().contains("DingChe")) {
                        onScanDevices(device);
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {// 远程设备的ACL已连接
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Listeners receive DEVICE_STATUS_CONNECTED or DEVICE_STATUS_DISCONNECTED, and must
                // compare against these exact values.
                onStatusChanged(device, BtDevice.DEVICE_STATUS_CONNECTED);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onStatusChanged(device, BtDevice.DEVICE_STATUS_DISCONNECTED);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                onFinishedScan();
            }
        }
    };

    private boolean initBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so init stops before
        // registering or scanning.
        if (mBluetoothAdapter == null) {
            ToastUtils.showShort(R.string.bluetooth_error);

            return false;
        }

        return true;
    }

    public void init() {
        boolean isSupported = initBluetooth();
        if (isSupported) {
            // Registration comes before enabling or scanning so that discovery results and the
            // finished broadcast are not missed.
            registerBroadcast();
            if (!mBluetoothAdapter.isEnabled()) {
                onRequestEnable();
            } else {
                scan();
            }
        }
    }

    /**
     * 蓝牙开启回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Only RESULT_OK starts a scan; a refused request shows a toast and leaves
                // discovery stopped.
                if (resultCode == Activity.RESULT_OK) {
                    scan();
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
        }
    }

    /**
     * 搜索蓝牙
     */
    public void scan() {
        if (mBluetoothAdapter != null) {
            // Cancelling first makes each call restart discovery rather than overlap a running
            // one.
            cancelDiscovery();
            startDiscovery();
        }
    }

    /**
     * 关闭蓝牙扫描
     */
    public void close() {
        if (mBluetoothAdapter != null) {
            cancelDiscovery();
            unregisterBroadcast();
        }
    }

    public void cancelDiscovery() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    private void startDiscovery() {
        mBluetoothAdapter.startDiscovery();
    }

    private void registerBroadcast() {
        // Every screen with a printer list calls init(); one registration serves them all, as a
        // second one would deliver each broadcast twice.
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mBroadcastReceiver, filter);
        mRegistered = true;
    }

    private void unregisterBroadcast() {
        if (mRegistered) {
            // ContextWrapper forwards this to the wrapped Context, the same one registerReceiver
            // used, so the receiver stays tied to that Context until close runs.
            unregisterReceiver(mBroadcastReceiver);
            mRegistered = false;
        }
    }

    public List<BtDevice> getPairedDevices(){
        List<BtDevice> list = new ArrayList<BtDevice>();
        // Reads mBluetoothAdapter directly, so init must have found an adapter first; each bonded
        // device is wrapped in a new BtDevice with only its device field set.
        Set<BluetoothDevice> bondedDevicesSet = mBluetoothAdapter.getBondedDevices();
        if (bondedDevicesSet != null) {
            for (BluetoothDevice bluetoothDevice : bondedDevicesSet) {
                BtDevice gpDevice = new BtDevice();
                gpDevice.device = bluetoothDevice;
                list.add(gpDevice);
            }
        }
        return list;
    }

    private void onRequestEnable() {
        // Each dispatcher iterates the live list with a for-each loop, so a listener that adds or
        // removes listeners during its callback causes a ConcurrentModificationException.
        if (mOnBluetoothListeners != null && mOnBluetoothListeners.size() > 0) {
            for (OnBluetoothListener listener : mOnBluetoothListeners) {
                listener.onRequestEnable();
            }
        }

    }

    private void onScanDevices(BluetoothDevice device) {
        if (mOnBluetoothListeners != null && mOnBluetoothListeners.size() > 0) {
            for (OnBluetoothListener listener : mOnBluetoothListeners) {
                listener.onScanDevices(device);
            }
        }
    }

    private void onStatusChanged(BluetoothDevice device, int status) {
        if (mOnBluetoothListeners != null && mOnBluetoothListeners.size() > 0) {
            for (OnBluetoothListener listener : mOnBluetoothListeners) {
                listener.onStatusChanged(device, status);
            }
        }
    }

    private void onFinishedScan() {
        if (mOnBluetoothListeners != null && mOnBluetoothListeners.size() > 0) {
            for (OnBluetoothListener listener : mOnBluetoothListeners) {
                listener.onFinishedScan();
            }
        }
    }

    public interface OnBluetoothListener {
        void onRequestEnable();

        void onStatusChanged(BluetoothDevice bluetoothDevice, int status);

        void onScanDevices(BluetoothDevice bluetoothDevice);

        void onFinishedScan();
    }

}
