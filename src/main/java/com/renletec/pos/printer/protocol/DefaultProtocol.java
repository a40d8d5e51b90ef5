/*
 * Writes are queued on the shared ThreadPool, so the call returns before any bytes are sent. A
 * write failure is printed inside the task and never reaches the caller's catch block. Reads run
 * on the caller's thread.
 */
package com.renletec.pos.printer.protocol;

import com.renletec.pos.printer.device.BtDevice;
import com.renletec.pos.printer.thread.ThreadPool;

import java.io.IOException;
import java.util.Vector;

public class DefaultProtocol extends BaseProtocol {

    @Override
    public void writeDataImmediately(final BtDevice d, final Vector<Byte> data) throws IOException {
        // With a null device, nothing is queued.
        if (d != null) {
            ThreadPool.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends the whole vector, from offset 0 to its size.
                        d.port.writeDataImmediately(data, 0, data.size());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    @Override
    public int readDataImmediately(BtDevice d, byte[] buffer) throws IOException {
        // A null device reads nothing and returns 0.
        return d != null ? d.port.readData(buffer) : 0;
    }
}
