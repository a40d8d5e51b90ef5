/*
 * Single-bit masks for ESC and TSC status bytes, plus a bit test.
 */
package com.renletec.pos.printer.constants;

/**
 * 打印响应结果
 */
public class ResultCode {
    public static final byte FLAG = 0x10;

    public static final int TSC_STATE_COVER_OPEN = 0x01;
    public static final int TSC_STATE_PAPER_ERR = 0x04;
    public static final int TSC_STATE_ERR_OCCURS = 0x80;

    public static final int ESC_STATE_COVER_OPEN = 0x04;
    public static final int ESC_STATE_PAPER_ERR = 0x20;
    public static final int ESC_STATE_ERR_OCCURS = 0x40;


    public static int judgeResponseType(byte r) {
        // Masks bit 4 and shifts it down, giving 0 or 1: 0x12 gives 1, 0x02 gives 0.
        return (r & FLAG) >> 4;
    }
}
