/*
 * Pair of an integer id and a string name.
 */
package com.renletec.pos.entity;

public class ProTypeEntity {
    public int id;
    public String name;
}
