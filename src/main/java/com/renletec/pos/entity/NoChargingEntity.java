/*
 * Two plain string fields, nickname and title, with no behaviour.
 */
package com.renletec.pos.entity;

public class NoChargingEntity {

    public String nickname;
    public String title;
}
