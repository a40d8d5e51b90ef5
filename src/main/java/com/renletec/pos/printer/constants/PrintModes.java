/*
 * Lists ESC and TSC as the two print modes.
 */
package com.renletec.pos.printer.constants;

/**
 * 打印模式枚举
 */
public enum PrintModes {
    ESC, TSC
}
