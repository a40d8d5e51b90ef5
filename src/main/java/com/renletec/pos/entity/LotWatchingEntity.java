/*
 * Serializable record of a lot's id, its title and three place counts.
 */
package com.renletec.pos.entity;

import java.io.Serializable;

public class LotWatchingEntity implements Serializable {

    public int id;
    public String title;
    public int fee_place;
    public int work_place;
    public int total_place;
}
