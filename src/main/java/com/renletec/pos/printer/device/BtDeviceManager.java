/*
 * Keeps one app-wide manager for Bluetooth printers and their device lists: scanned, paired and
 * connected. openPort creates a port on a device, and the caller must then add it with
 * addConnectedDevice before sending will work. Each send and read uses only the first connected
 * device. Output is formatted by ParkFormat and passed to DefaultProtocol, which writes on a pool
 * thread. readData starts a PrinterReader thread whose messages come back to mHandler, which
 * passes the bytes to the handler that HandlerManager picks for the command.
 */
package com.renletec.pos.printer.device;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.renletec.pos.app.IMApplication;
import com.renletec.pos.entity.BasePrintEntity;
import com.renletec.pos.printer.bluetooth.BluetoothManager;
import com.renletec.pos.printer.constants.Commands;
import com.renletec.pos.printer.format.BaseFormat;
import com.renletec.pos.printer.format.ParkFormat;
import com.renletec.pos.printer.handler.BaseHandler;
import com.renletec.pos.printer.handler.HandlerManager;
import com.renletec.pos.printer.protocol.BaseProtocol;
import com.renletec.pos.printer.protocol.DefaultProtocol;
import com.renletec.pos.printer.thread.PrinterReader;
import com.renletec.pos.utils.StringUtils;
import com.renletec.pos.utils.ToastUtils;
import com.gprinter.io.BluetoothPort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BtDeviceManager extends ContextWrapper {
    /**
     * Only index 0 is ever used for sending, reading, closing or the connected check.
     */
    List<BtDevice> mConnectedDevices = new ArrayList<BtDevice>();
    List<BtDevice> mScanBtDeviceList = new ArrayList<BtDevice>();
    List<BtDevice> mPairBtDeviceList = new ArrayList<BtDevice>();
    private BaseFormat mFormat ;
    private BaseProtocol mDefaultProtocol ;
    private BluetoothManager mBluetoothManager = null;
    private PrinterReader mPrinterReader;

    public List<BtDevice> getConnectedDevices() {
        return mConnectedDevices;
    }

    public List<BtDevice> getScanBtDeviceList() {
        return mScanBtDeviceList;
    }

    /**
     * Duplicates are dropped by address, checked against the paired list as well as the scanned
     * list. d.device must be non-null.
     */
    public void addScanBtDevice(BtDevice d) {
        if (d != null) {
            BtDevice btDevice = getBtDeviceByAddress(d.device.getAddress());
            if (btDevice == null) {
                this.mScanBtDeviceList.add(d);
            }
        }
    }

    /**
     * There is no duplicate check, so adding the same device twice leaves two entries.
     */
    public void addConnectedDevice(BtDevice d) {
        if (d != null) {
            this.mConnectedDevices.add(d);
        }
    }

    /**
     * Only clears the flag and drops the entry, which removes the first reference-equal element.
     * The port itself is not closed here.
     */
    public void removeConnectedDevice(BtDevice d) {
        if (d != null) {
            d.isPortOpened = false;
            this.mConnectedDevices.remove(d);
        }
    }

    public List<BtDevice> getPairBtDeviceList() {
        return mPairBtDeviceList;
    }

    /**
     * The old list is cleared before the reference is swapped, so anyone still holding the
     * previous list sees it empty.
     */
    public void setPairBtDeviceList(List<BtDevice> pairBtDeviceList) {
        this.mPairBtDeviceList.clear();
        this.mPairBtDeviceList = pairBtDeviceList;
    }


    /**
     * The reader is cancelled first so it stops reading from the port. The device stays in
     * mConnectedDevices, but because its flag is cleared, isDeviceConnected then returns false.
     */
    public void closePort() {
        this.closeReader();
        BtDevice btDevice = getConnectedDevice();
        if (btDevice != null ) {
            btDevice.port.closePort();
            btDevice.isPortOpened = false;
        }
    }

    /**
     * Builds a new BluetoothPort on every call and does not close any earlier port object. The
     * flag holds the result of openPort. The device is not added to the connected list here.
     */
    public void openPort(BtDevice d) {
        if (d != null) {
            d.port = new BluetoothPort(d.device.getAddress());
            d.isPortOpened = d.port.openPort();
        }
    }

    /**
     * Fixes the output format as ParkFormat and the transport as DefaultProtocol for the whole
     * lifetime of the instance.
     */
    public BtDeviceManager(Context base) {
        super(base);
        this.mBluetoothManager = new BluetoothManager(base);
        this.mFormat = new ParkFormat();
        this.mDefaultProtocol    = new DefaultProtocol();
    }

    /**
     * Holder idiom: the instance is built when Creator is first initialised, using the application
     * context.
     */
    public static BtDeviceManager getInstance() {
        return Creator.mBtDeviceManager;
    }

    public  BluetoothManager getBluetoothManager() {
        return this.mBluetoothManager;
    }

    /**
     * 蓝牙是否连接
     */
    public boolean isDeviceConnected() {
        // Both checks are needed: openPort can leave a port whose open failed, and
        // removeConnectedDevice and closePort clear the flag.
        BtDevice d = getConnectedDevice();
        return  (d != null && d.port != null && d.isPortOpened == true);
    }

    /**
     * status should be one of the BtDevice DEVICE_STATUS_ constants. Only the field changes;
     * the port is not touched.
     */
    public void setDeviceConnected(BtDevice d, int status) {
        d.status = status;
    }

    /**
     * Passes null to the format to get its sample receipt.
     */
    public void sendDemoData() {
        if(!isDeviceConnected()) {

            ToastUtils.showShort("请先连接蓝牙设备!");
        } else {
            try {
                BtDevice  d = this.getConnectedDevice();
                mDefaultProtocol.writeDataImmediately(d, mFormat.getClassic(null));
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * data must be non-null. An empty array is silently ignored.
     */
    public void sendData(byte[] data)
    {
        if(!isDeviceConnected()) {
            ToastUtils.showShort("请先连接蓝牙设备!");
        } else if (data.length != 0) {
            // Copies the bytes into boxed form because the protocol takes a Vector. For example,
            // {0x1B, 0x40} becomes a vector of two Byte objects in the same order.
            Vector<Byte> vector = new Vector<Byte>(data.length);
            for (int i = 0; i < data.length; i++) {
                vector.add(data[i]);
            }
            try {
                BtDevice d = this.getConnectedDevice();
                mDefaultProtocol.writeDataImmediately(d,vector);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the previous PrinterReader and starts a new one on the first connected device. Its
     * replies reach mHandler tagged with command. Does nothing when no device is connected.
     */
    public void readData(Commands command) {
        if (isDeviceConnected()) {
            // The old reader's loop only checks its flag between reads, so it exits once its
            // current read returns.
            closeReader();
            BtDevice d = this.getConnectedDevice();
            ReaderCondition condition = new ReaderCondition();
            condition.mHandler = mHandler;
            condition.mProtocol = mDefaultProtocol;
            condition.mBtDevice = d;
            condition.mSendCommand = command;
            mPrinterReader = new PrinterReader(condition);
            mPrinterReader.start();
        }
    }

    /**
     * The paired list is searched before the scanned list, and the first address match wins. A
     * null or empty address returns null. Connected devices are not searched.
     */
    public BtDevice getBtDeviceByAddress(String address) {
        if (!StringUtils.isNullOrEmpty(address)) {
            for (BtDevice d : this.mPairBtDeviceList) {
                if (d.device.getAddress().equals(address)) {
                    return d;
                }
            }
            for (BtDevice d : this.mScanBtDeviceList) {
                if (d.device.getAddress().equals(address)) {
                    return d;
                }
            }
        }
        return null;
    }

    public BtDevice getConnectedDevice() {
       List<BtDevice> connectedDevices = this.getConnectedDevices();
        // Returns null on an empty list rather than throwing.
        return connectedDevices.size() < 1 ? null : connectedDevices.get(0);
    }

    private void closeReader() {
        if (mPrinterReader != null) {
            mPrinterReader.cancel();
        }
    }

    /**
     * These bundle keys and the READ_DATA code are shared with PrinterReader, which builds the
     * messages handled below.
     */
    public static final String READ_COMMAND = "read_command";
    public static final String READ_DATA_CNT = "read_data_cnt";
    public static final String READ_BUFFER_ARRAY = "read_buffer_array";
    public static final int READ_DATA = 0x046a;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so
     * replies are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case READ_DATA:
                    int cnt = msg.getData().getInt(READ_DATA_CNT);
                    byte[] buffer = msg.getData().getByteArray(READ_BUFFER_ARRAY);
                    Commands command = (Commands) msg.getData().getSerializable(READ_COMMAND);
                    // Commands with no registered handler get null, and their data is dropped.
                    BaseHandler baseHandler = HandlerManager.getHandler(command);
                    if (baseHandler != null) {
                        // buffer is a full 100-byte copy, and only the first cnt bytes came from
                        // this read.
                        baseHandler.handleData(buffer,cnt);
                    }
                    break;
            }
        }
    };

    /**
     * Bundles the parameters a PrinterReader needs: where to post, how to read, which device, and
     * which command to tag replies with.
     */
    public class ReaderCondition {
        public Handler mHandler;
        public BaseProtocol mProtocol;
        public BtDevice mBtDevice;
        public Commands mSendCommand;
    }

    /**
     * Same path as sendDemoData, but the entity's contents are formatted.
     */
    public void sendParkData(BasePrintEntity parkInfo) {
        if(!isDeviceConnected()) {
            ToastUtils.showShort("请先连接蓝牙设备!");
        } else {
            try {
                BtDevice  d = this.getConnectedDevice();
                mDefaultProtocol.writeDataImmediately(d, mFormat.getClassic(parkInfo));
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static  class Creator {
        public static BtDeviceManager mBtDeviceManager = new BtDeviceManager(IMApplication.getAPPContext());
    }
}
