/*
 * Carries one purchase request: product, int amount, player, server and callback text. These sit
 * in public fields with snake_case names behind camelCase accessors that only read or write them.
 */
package com.galdario.dysdk.modle;

/**
 * Dysdk 支付信息类
 */

public class DysdkPayInfoBean {

    public String pay_name;
    public String goods_id;
    public int amount;
    public String player_id;
    public String player_name;
    public String server_id;
    public String callback;

    /**
     * Paired with getAmount; amount is an int, so it holds no fractional part and stays 0 until
     * set.
     */
    public void SetAmount(int amount) {
        this.amount =amount;
    }

    public int getAmount() {
        return amount;
    }

    public String getCallback() {
        return callback;
    }

    public String getGoodsId() {
        return goods_id;
    }

    public String getPayName() {
        return pay_name;
    }

    public String getPlayerId() {
        return player_id;
    }

    public String getPlayerName() {
        return player_name;
    }

    public String getServerId() {
        return server_id;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setGoodsId(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setPayName(String pay_name) {
        this.pay_name = pay_name;
    }

    public void setPlayerId(String player_id) {
        this.player_id = player_id;
    }

    public void setPlayerName(String player_name) {
        this.player_name = player_name;
    }

    public void setServerId(String server_id) {
        this.server_id = server_id;
    }

    @Override
    public String toString() {
        // Keys use the field names, not the accessor names, and amount is quoted like the string
        // fields; unset strings print as null.
        return "DysdkPayInfoBean{" +
                "pay_name='" + pay_name + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", amount='" + amount + '\'' +
                ", player_id='" + player_id + '\'' +
                ", player_name='" + player_name + '\'' +
                ", server_id='" + server_id + '\'' +
                ", callback='" + callback + '\'' +
                '}';
    }

}
