/*
 * Holds the order fields a game fills in before a purchase, with plain getters and setters and no
 * checks, so null strings and a zero amount pass through unchanged.
 */
package com.soldetix.init.bean;

/**
 * The order a game passes to gamePurchase. amount is in yuan.
 */
public class PurchaseBean {
	/**
	 * An int, so only whole yuan can be expressed; there is no room for fractions.
	 */
	private int amount;
	private String goodsId;
	private String goodsName;
	private String callback;
	private String playerId;
	private String playerName;
	private String serverId;

	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getCallback() {
		return callback;
	}
	public void setCallback(String callback) {
		this.callback = callback;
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
}
