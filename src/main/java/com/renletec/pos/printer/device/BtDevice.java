/*
 * Plain holder for one Bluetooth printer: its device, a status that starts as disconnected, the
 * port opened by the manager, and a print mode that defaults to ESC.
 */
package com.renletec.pos.printer.device;

import android.bluetooth.BluetoothDevice;

import com.renletec.pos.printer.constants.PrintModes;
import com.gprinter.io.PortManager;

public class BtDevice {
    public int uid;
    public BluetoothDevice device;
    public int status = DEVICE_STATUS_DISCONNECTED;
    public static final int DEVICE_STATUS_CONNECTED = 4697;
    public static final int DEVICE_STATUS_DISCONNECTED = 4704;

    public PortManager port ;
    public boolean isPortOpened = false;

    public PrintModes currentMode = PrintModes.ESC;
}
