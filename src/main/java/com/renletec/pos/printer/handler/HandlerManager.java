/*
 * Maps a command to a fresh handler object on each call. Only ESC has one, and every other command
 * gets null.
 */
package com.renletec.pos.printer.handler;

import com.renletec.pos.printer.constants.Commands;

public class HandlerManager {
    public static BaseHandler getHandler(Commands command) {
         if (command == Commands.ESC) {
             return new EscHandler();
         }
         return null;
    }
}
