/*
 * Holds a login token string along with int time, uid, gid and outTime values. All are public and
 * are changed by direct assignment or plain setters.
 */
package com.galdario.dysdk.modle;

/**
 * dysdk token类
 */

public class DysdkTokenInfoBean {

    public String token;
    /**
     * time and outTime are stored as plain ints with no unit or check applied here, and all four
     * ints default to 0.
     */
    public int time;
    public int uid;
    public int gid;
    public int outTime;
    public int getGid() {
        return gid;
    }
    public int getOutTime() {
        return outTime;
    }
    public int getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }



    public int getUid() {
        return uid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setOutTime(int outTime) {
        this.outTime = outTime;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    @Override
    public String toString() {
        // gid is not included in the returned text.
        return "DysdkTokenInfoBean{" +
                "token='" + token + '\'' +
                ", time='" + time + '\'' +
                ", uid='" + uid + '\'' +
                ", outTime='" + outTime + '\'' +
                '}';
    }
}
