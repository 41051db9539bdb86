/*
 * Gson fills these fields by name. When the answer leaves them out, coins stays "0", isLogin false
 * and token null, so requests go without a token header.
 */
package com.flower.playlet;

/** A user as the backend gives it; with isLogin false it stands for nobody signed in. */
public class UserInfo {
    private int id;
    private String coins = "0";
    private boolean isLogin;
    private String token;

    public int getId() { return id; }

    /** The coin balance, as text. */
    public String getCoins() { return coins; }

    public boolean isLogin() { return isLogin; }

    public String getToken() { return token; }
}
