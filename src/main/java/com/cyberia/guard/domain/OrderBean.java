/*
 * Serves several record shapes with one set of String fields: order header data (ids, state, time,
 * total), shipping address data (name, tel, address, remark) and item data (product id, name,
 * image, price, count, spec, colour). Which fields are filled depends on the record, and the rest
 * stay null. Nested rows go into the list, which is created with the object and handed out
 * directly by getList.
 */
package com.cyberia.guard.domain;

import com.cyberia.guard.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/** An order, an order-list row (TYPE 0 header, 1 item, 2 footer) or a shipping address. */
public class OrderBean extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Distinct from the String type below despite the shared name; each has its own getter and
     * setter (getTYPE against getType), so pick the right one when changing either.
     */
    private int TYPE;
    private String type;
    /**
     * oid and orderId are separate fields with separate accessors; nothing here keeps them equal.
     */
    private String oid;
    private String orderId;
    private String state;
    private String time;
    private String totalPrices;
    private String name;
    private String tel;
    private String address;
    private String remark;
    /**
     * iid and pid have setters but no getters, so code outside this class cannot read them back
     * through this type.
     */
    private String iid;
    private String pid;
    private String pname;
    private String pimg;
    private String prices;
    private String num;
    private String spec;
    private String color;
    /**
     * Created with the object and never reassigned by the shown code, so getList does not return
     * null through these methods.
     */
    private List<OrderBean> list = new ArrayList<OrderBean>();

    public int getTYPE() {
        return TYPE;
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getTotalPrices() {
        return totalPrices;
    }

    public void setTotalPrices(String totalPrices) {
        this.totalPrices = totalPrices;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPimg() {
        return pimg;
    }

    public void setPimg(String pimg) {
        this.pimg = pimg;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the live list rather than a copy, so rows a caller adds or removes change this
     * order.
     */
    public List<OrderBean> getList() {
        return list;
    }
}
