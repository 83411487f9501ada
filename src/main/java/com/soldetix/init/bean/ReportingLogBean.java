/*
 * Carries one role report as a mutable bean whose getters and setters do no validation. toString
 * prints every field in a fixed order, which suits log lines.
 */
package com.soldetix.init.bean;

/**
 * The role data a game passes to gameLog. type 2 means the player entered the game.
 */
public class ReportingLogBean {
	private int type;
	private String playerId;
	private String playerName;
	private String serverId;
	private String serverName;
	/**
	 * Kept as a String rather than a number, so its format is whatever the game supplies.
	 */
	private String playerTime;
	private int level;
	private int vipLevel;
	/**
	 * The only long field, so large values do not overflow the way an int field would.
	 */
	private long power;
	/**
	 * Both amounts are ints with no unit stated here and no range check.
	 */
	private int firstAmount;
	private int totalAmount;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPlayerId() {
		return playerId;
	}
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getPlayerTime() {
		return playerTime;
	}
	public void setPlayerTime(String playerTime) {
		this.playerTime = playerTime;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getVipLevel() {
		return vipLevel;
	}
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	public long getPower() {
		return power;
	}
	public void setPower(long power) {
		this.power = power;
	}
	public int getFirstAmount() {
		return firstAmount;
	}
	public void setFirstAmount(int firstAmount) {
		this.firstAmount = firstAmount;
	}
	public int getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * Every value is wrapped in single quotes, numbers included, so type 2 prints as type='2'.
	 */
	@Override
	public String toString() {
		return "ReportingLogBean{" +
				"type='" + type + '\'' +
				", playerId='" + playerId + '\'' +
				", playerName='" + playerName + '\'' +
				", serverId='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", playerTime='" + playerTime + '\'' +
				", level='" + level + '\'' +
				", vipLevel='" + vipLevel + '\'' +
				", power='" + power + '\'' +
				", firstAmount='" + firstAmount + '\'' +
				", totalAmount='" + totalAmount + '\'' +
				'}';
	}
}
