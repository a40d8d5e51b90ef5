/*
 * Subclasses the push SDK's PushService and adds no behaviour of its own.
 */
package com.renletec.pos.push;

import com.igexin.sdk.PushService;

public class DemoPushService extends PushService {

}
