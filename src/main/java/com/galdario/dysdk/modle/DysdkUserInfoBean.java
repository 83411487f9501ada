/*
 * Holds one user's record: int uid and game_id, uname, bind_phone, and the fcm and pi values. They
 * sit in public fields read and written through plain accessors that do no checks.
 */
package com.galdario.dysdk.modle;

/**
 *
 * Dysdk的用户信息类
 */

public class DysdkUserInfoBean {
    public int uid;
    public String uname;
    public int game_id;
    public String bind_phone;
    /**
     * fcm starts at 0 and pi at an empty string, so both print as values even before any setter
     * runs, while uname and bind_phone print as null.
     */
    public int fcm = 0;
    public String pi = "";

    public String getBindPhone() {
        return bind_phone;
    }
    public int getFcm() {
        return fcm;
    }
    public int getGameId() {
        return game_id;
    }
    public String getPi() {
        return pi;
    }
    public int getUid() {
        return uid;
    }
    public String getUname() {
        return uname;
    }

    public void setBindPhone(String bind_phone) {
        this.bind_phone = bind_phone;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }

    public void setGameId(int game_id) {
        this.game_id = game_id;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public String toString() {
        // Int values are quoted the same way as the strings.
        return "DysdkUserInfoBean{" +
                "uid='" + uid + '\'' +
                ", uname='" + uname + '\'' +
                ", game_id='" + game_id + '\'' +
                ", bind_phone='" + bind_phone + '\'' +
                ", fcm='" + fcm + '\'' +
                ", pi='" + pi + '\'' +
                '}';
    }
}
