/*
 * Holds one fixed byte sequence for each of the ESC and TSC command sets.
 */
package com.renletec.pos.printer.constants;

/**
 * 打印指令类
 */
public class PrinterCommand {

    public static byte[] esc = new byte[]{0x10, 0x04, 0x02};

    public static byte[] tsc = new byte[]{0x1B, 0x21, 0x3f};
}
