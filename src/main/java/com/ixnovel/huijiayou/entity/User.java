/*
 * Login data filled from JSON: a token and its expiry; only the token has a setter.
 */
package com.ixnovel.huijiayou.entity;

import java.util.Date;

public class User {
    private String token;
    private Date expireTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getExpireTime() {
        return expireTime;
    }
}
