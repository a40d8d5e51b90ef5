package com.renletec.pos.entity;

/**
 * One payment method from payment/config. id 2 is cash.
 */
public class PaymentEntity {

    private int id;
    private String title;
    private String picurl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicurl() {
        return picurl;
    }
}
