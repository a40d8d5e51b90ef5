/*
 * Interprets the first byte of an ESC reply as printer status and posts the result on the EventBus
 * under the printer-status tag. Bits are checked in a fixed order, and a later match overwrites an
 * earlier one. For example, a byte with both the paper bit and the cover bit set reports cover
 * open.
 */
package com.renletec.pos.printer.handler;

import com.renletec.pos.constants.EventTags;
import com.renletec.pos.printer.constants.ResultCode;

import org.simple.eventbus.EventBus;

public class EscHandler extends BaseHandler {
    @Override
    public void handleData(byte[] buffer, int cnt) {
        if (buffer == null || buffer.length < 1) {
            return;
        } else {
            // Only a reply classed as type 1 is treated as a status byte. Other replies post
            // nothing.
            int bt = ResultCode.judgeResponseType(buffer[0]);

            if (bt == 1 ) {
                // 检测打印机状态
                int status = 0;

                if ( ( buffer[0] & ResultCode.ESC_STATE_PAPER_ERR )> 0 ) {
                    status = ResultCode.ESC_STATE_PAPER_ERR ;
                }
                if ( ( buffer[0] & ResultCode.ESC_STATE_COVER_OPEN ) > 0 )
                    status = ResultCode.ESC_STATE_COVER_OPEN ;
                if ( ( buffer[0] & ResultCode.ESC_STATE_ERR_OCCURS) > 0) {
                    status = ResultCode.ESC_STATE_ERR_OCCURS ;
                }
                // Posts 0 when none of the three bits is set.
                EventBus.getDefault().post(status, EventTags.QUERY_PRINTER_STATUS);
            }
        }
    }
}
