/*
 * Stand-in for the Gprinter SDK (com.gprinter.io): a printer port over a Bluetooth RFCOMM socket
 * (serial port profile) to the device with the given address.
 */
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

/**
 * openPort connects an RFCOMM socket to the address using the serial port profile UUID and keeps
 * its streams. writeDataImmediately copies data[offset, offset+len) into an array and flushes it.
 * readData returns 0 after a 20 ms sleep when nothing is available. closePort clears all three
 * fields, even after a close error, so openPort can run again.
 */
public class BluetoothPort extends PortManager {

    private static final String TAG = "BluetoothPort";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String mAddress;
    private BluetoothSocket mSocket;
    private InputStream mInput;
    private OutputStream mOutput;

    public BluetoothPort(String address) {
        mAddress = address;
    }

    @Override
    public boolean openPort() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mAddress);
            mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            adapter.cancelDiscovery();
            mSocket.connect();
            mInput = mSocket.getInputStream();
            mOutput = mSocket.getOutputStream();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openPort " + mAddress, e);
            closePort();
            return false;
        }
    }

    @Override
    public void closePort() {
        try {
            if (mInput != null) {
                mInput.close();
            }
            if (mOutput != null) {
                mOutput.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "closePort", e);
        }
        mInput = null;
        mOutput = null;
        mSocket = null;
    }

    @Override
    public void writeDataImmediately(Vector<Byte> data, int offset, int len) throws IOException {
        OutputStream out = mOutput;
        if (out == null) {
            throw new IOException("port not open");
        }
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = data.get(offset + i);
        }
        out.write(bytes);
        out.flush();
    }

    @Override
    public int readData(byte[] buffer) throws IOException {
        InputStream in = mInput;
        if (in == null) {
            throw new IOException("port not open");
        }
        if (in.available() <= 0) {
            // Nothing waiting: a short pause so the caller's polling loop does not spin.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        }
        int count = in.read(buffer);
        if (count < 0) {
            throw new IOException("port closed");
        }
        return count;
    }
}
