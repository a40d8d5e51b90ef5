/*
 * Background thread that keeps reading from one device through the protocol and posts each
 * non-empty read as a READ_DATA message. The message carries the count, a copy of the buffer and
 * the command from the ReaderCondition. cancel only clears the flag, which the loop checks between
 * reads. An IOException also ends the loop.
 */
package com.renletec.pos.printer.thread;

import android.os.Bundle;
import android.os.Message;

import com.renletec.pos.printer.device.BtDeviceManager;

import java.io.IOException;

public class PrinterReader extends Thread {
    private BtDeviceManager.ReaderCondition mReaderCondition;
    private volatile boolean isRunning = false;
    /**
     * Each read fills at most 100 bytes, and every message carries its own copy of this array.
     */
    private byte[] mBuffer = new byte[100];

    public PrinterReader(BtDeviceManager.ReaderCondition condition)
    {
        mReaderCondition = condition;
    }


    @Override
    public void run() {
        // A null condition makes the thread return at once.
        if (mReaderCondition != null) {
            int cnt = 0;
            isRunning = true;
            while(isRunning) {
                try {
                    cnt = mReaderCondition.mProtocol.readDataImmediately(mReaderCondition.mBtDevice, mBuffer);
                    // A read of zero or fewer bytes posts nothing, and the loop reads again.
                    if (cnt > 0) {
                        Message msg = Message.obtain();
                        msg.what = BtDeviceManager.READ_DATA;
                        Bundle bundle = new Bundle();
                        bundle.putInt(BtDeviceManager.READ_DATA_CNT,cnt);
                        // The clone keeps the next read from overwriting bytes that the handler
                        // has not processed yet.
                        bundle.putByteArray(BtDeviceManager.READ_BUFFER_ARRAY, mBuffer.clone());
                        bundle.putSerializable(BtDeviceManager.READ_COMMAND, mReaderCondition.mSendCommand);
                        msg.setData(bundle);
                        mReaderCondition.mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    // Any read failure ends the thread for good, and readData must be called again
                    // to start a new reader.
                    isRunning = false;
                }
            }
        }
    }

    public void cancel() {
        isRunning = false;
    }
}
