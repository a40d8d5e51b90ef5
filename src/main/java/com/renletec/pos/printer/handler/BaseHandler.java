/*
 * Receives bytes read back from the printer, with cnt giving the count read.
 */
package com.renletec.pos.printer.handler;

public abstract class BaseHandler {
    public abstract void handleData(byte[] buffer, int cnt);
}
