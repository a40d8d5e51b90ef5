/*
 * Turns a print entity into the byte sequence sent to the printer, and may be given null.
 */
package com.renletec.pos.printer.format;

import com.renletec.pos.entity.BasePrintEntity;

import java.util.Vector;

/**
 * Description : Print format base
 */

public abstract class BaseFormat {

    public abstract Vector<Byte> getClassic(BasePrintEntity parkInfo);
}
