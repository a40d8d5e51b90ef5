/*
 * Empty class with no fields and no methods.
 */
package com.renletec.pos.entity;

public class PrintItemEntity {

}
