/*
 * Empty base type with no fields or methods, extended by PrinterEntity.
 */
package com.renletec.pos.entity;

public class BasePrintEntity {

}
