/*
 * Transport contract: writes send a byte vector to a device's port, and reads fill a caller buffer
 * and return the byte count.
 */
package com.renletec.pos.printer.protocol;

import com.renletec.pos.printer.device.BtDevice;

import java.io.IOException;
import java.util.Vector;

/**
 * Description : Protocol
 */

public abstract class BaseProtocol {

    public abstract void writeDataImmediately(BtDevice d, Vector<Byte> data) throws IOException ;

    public abstract int readDataImmediately(BtDevice d,byte[] buffer) throws IOException;

}
