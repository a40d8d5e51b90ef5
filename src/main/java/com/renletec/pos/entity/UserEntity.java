package com.renletec.pos.entity;

/**
 * The logged-in user: name, user type (1 collector, 2 checker) and work status (1 signed on).
 */
public class UserEntity {

    private String username;
    private int type;
    private int workStatus;

    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }
}
