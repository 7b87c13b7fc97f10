/*
 * Holds one request's parameter map and hands out fixed key names through getters. Each key getter
 * returns a constant literal and touches no state, so callers can build the map with these keys
 * instead of typing strings. The map is the only state. It is null until setMap and is stored by
 * reference, not copied.
 */
package com.cyberia.guard.utils;

import java.util.Map;

/** Request parameter keys, and the map of one request. */
public class RequestParams {

    private Map<String, Object> map;

    /**
     * Returns whatever was last set, which is null before any setMap call.
     */
    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * Keeps the caller's map itself, so later changes made by the caller show up through getMap.
     */
    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public String getMethodKey() {
        return "method";
    }

    public String getTelKey() {
        return "tel";
    }

    /**
     * The exact spelling, including the capital W, is part of the key.
     */
    public String getPassWordKey() {
        return "passWord";
    }

    public String getPageKey() {
        return "page";
    }

    public String getPidKey() {
        return "pid";
    }

    public String getNumKey() {
        return "num";
    }

    public String getSidKey() {
        return "sid";
    }

    public String getColorKey() {
        return "color";
    }

    public String getProsKey() {
        return "pros";
    }

    public String getPayKey() {
        return "pay";
    }

    public String getTypeKey() {
        return "type";
    }

    public String getVerifyKey() {
        return "verify";
    }

    /**
     * The key is "newPassWord", a separate key from "passWord".
     */
    public String getNewPassWordKey() {
        return "newPassWord";
    }

    public String getInviteCodeKey() {
        return "inviteCode";
    }

    /**
     * "newTel" and "shareTel" are separate keys from "tel".
     */
    public String getNewTelKey() {
        return "newTel";
    }

    public String getUserNameKey() {
        return "userName";
    }

    public String getNameKey() {
        return "name";
    }

    public String getAddressKey() {
        return "address";
    }

    /**
     * "tels" differs from "tel" by one letter, and both keys exist.
     */
    public String getTelsKey() {
        return "tels";
    }

    public String getRemarkKey() {
        return "remark";
    }

    public String getItemsKey() {
        return "items";
    }

    public String getBankCardKey() {
        return "bankCard";
    }

    public String getMoneyKey() {
        return "money";
    }

    public String getDidKey() {
        return "did";
    }

    public String getMidKey() {
        return "mid";
    }

    public String getShareTelKey() {
        return "shareTel";
    }

    public String getVersionKey() {
        return "version";
    }

    public String getSystemKey() {
        return "system";
    }
}
