/*
 * Three money amounts kept as strings; nothing here parses them.
 */
package com.renletec.pos.entity;

public class ChargeStatisticsEntity {

    public String online_money;
    public String offline_money;
    public String usemoney;
}
