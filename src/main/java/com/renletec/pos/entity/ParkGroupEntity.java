/*
 * Serializable pair of an integer id and a title.
 */
package com.renletec.pos.entity;

import java.io.Serializable;

public class ParkGroupEntity implements Serializable {
    public int id;
    public String title;

}
