/*
 * Photo result: id defaults to 0 and the string fields start as null.
 */
package com.renletec.pos.entity;

public class PhotoResultEntity {

    public int id = 0;
    public String imgPath;
    public String type;
    public String plateber;
}
