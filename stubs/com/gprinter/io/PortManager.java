/*
 * Stand-in for the Gprinter SDK (com.gprinter.io): a connection to a printer that bytes are written
 * to and read from.
 */
package com.gprinter.io;

import java.io.IOException;
import java.util.Vector;

public abstract class PortManager {

    /** Opens the connection; false when it could not be opened. */
    public abstract boolean openPort();

    public abstract void closePort();

    /** Writes data[offset .. offset + len) and flushes. */
    public abstract void writeDataImmediately(Vector<Byte> data, int offset, int len) throws IOException;

    /** Reads what is available into buffer; 0 when nothing is waiting. Throws when the port is closed. */
    public abstract int readData(byte[] buffer) throws IOException;
}
