/*
 * Four money amounts as strings, plus a title and a park_group_id.
 */
package com.renletec.pos.entity;

public class TollWatchingEntity {

    public String usemoney;
    public String offline_money;
    public String online_money;
    public String unpaid_money;
    public String title;
    public int park_group_id;
}
