/*
 * Mixes fields of the logged-in user (userName, tel, money, headImg, md5PassWord, integral,
 * inviteCode, role, level) with fields of withdrawal and cash-back rows (name, bankCard,
 * cashMoney, state, time). Which fields are filled depends on the source, and the others stay
 * null. Every value is a String with a plain getter and setter and no checks.
 */
package com.cyberia.guard.domain;

import com.cyberia.guard.base.BaseModel;

/** The logged-in user, and one row of the withdrawal and cash-back records. */
public class UserBean extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String tel;
    /**
     * money and cashMoney are both text; parse before comparing or summing, because as text "9"
     * sorts after "10.5".
     */
    private String money;
    private String headImg;
    /**
     * Stored and returned exactly as set; this class does no hashing or checking of its own.
     */
    private String md5PassWord;
    private String integral;
    private String inviteCode;
    /**
     * role, state and level are kept as text, and no code here maps them to named values.
     */
    private String role;
    private String name;
    /**
     * did and mid are stored and returned unchanged; nothing here reads or derives them.
     */
    private String did;
    private String bankCard;
    private String cashMoney;
    private String state;
    private String time;
    private String mid;
    private String level;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getMd5PassWord() {
        return md5PassWord;
    }

    public void setMd5PassWord(String md5PassWord) {
        this.md5PassWord = md5PassWord;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getCashMoney() {
        return cashMoney;
    }

    public void setCashMoney(String cashMoney) {
        this.cashMoney = cashMoney;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
