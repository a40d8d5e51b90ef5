/*
 * Serializable place record holding id, title, plateber and two integer status fields.
 */
package com.renletec.pos.entity;

import java.io.Serializable;

public class ParkPlaceEntity implements Serializable {

    public int id;
    public String title;
    public String plateber;
    public int nb_status;
    public int park_status;
}
