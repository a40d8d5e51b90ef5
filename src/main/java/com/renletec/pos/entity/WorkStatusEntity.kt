/*
 * Carries a single integer work_status, which stays zero until it is set.
 */
package com.renletec.pos.entity

class WorkStatusEntity {
    var work_status:Int=0
}
