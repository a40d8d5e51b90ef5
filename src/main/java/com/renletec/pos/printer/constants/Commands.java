/*
 * Names the two printer command sets, ESC and TSC.
 */
package com.renletec.pos.printer.constants;

import java.io.Serializable;

/**
 * 打印指令枚举类
 */
public enum Commands implements Serializable {
    ESC, TSC
}
