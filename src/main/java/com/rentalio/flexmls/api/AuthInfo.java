package com.rentalio.flexmls.api;

/**
 * The credentials of one login attempt. Kept in memory only, never sent as JSON.
 */
public class AuthInfo {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
