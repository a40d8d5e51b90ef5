/*
 * Login data: user_type defaults to 1, and username and token start as null.
 */
package com.renletec.pos.entity;

public class LoginEntity {

    public int user_type = 1;

    public String username;

    public String token;
}
