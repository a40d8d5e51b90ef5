/*
 * Holds a nullable OrderEntity list, nopay, and one nullable OrderEntity, pay, both null until
 * assigned.
 */
package com.renletec.pos.entity

class OrderPayEntity {
    var nopay: List<OrderEntity>? = null
    var pay:OrderEntity?=null
}
