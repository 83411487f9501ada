/*
 * Holds one player report: an int type, player and server identifiers and a free data string. All
 * are public and are read or written through plain accessors with no checks.
 */
package com.galdario.dysdk.modle;

/**
 *
 * Player 上报类，和服务端上报数据字段对接
 */

public class DysdkReportingLogBean {
    /**
     * No range is enforced on this value, and it stays 0 until set.
     */
    public int type;
    public String playerId;
    public String playerName;
    public String serverId;
    public String data;

    public String getData() {
        return data;
    }
    public String getPlayerId() {
        return playerId;
    }
    public String getPlayerName() {
        return playerName;
    }
    public String getServerId() {
        return serverId;
    }
    public int getType() {
        return type;
    }
    public void setData(String data) {
        this.data = data;
    }
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Each value is single-quoted, including the int type, and null strings print as null.
        return "DysdkReportingLogBean{" +
                "type='" + type + '\'' +
                ", playerId='" + playerId + '\'' +
                ", playerName='" + playerName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
