/*
 * One field set covers a product with its images, specs and collection flag, a cart or order line
 * (spec, colour, num, check, TYPE), a list envelope (dataList, itemList, itemUseList,
 * itemInvalidList) and order-submission data (oid, orderId, totalMoney, partner, seller,
 * private_key, notifyURL). All scalar values are Strings except check and TYPE. A given response
 * fills only its own fields, and the rest stay null. Every list is created with the object and
 * returned directly, so callers fill and read them in place.
 */
package com.cyberia.guard.domain;

import com.cyberia.guard.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/** A product, cart or order line; also the envelope of product lists and of an order submission. */
public class ProductsBean extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String pid;
    private String pname;
    private String pimg;
    private String prices;
    private String ptype;
    private String delflag;
    /**
     * description, isFull and type have setters but no getters here, so they can be stored but not
     * read back through this type.
     */
    private String description;
    private String details;
    private String isCollection;
    private String cid;
    private String sid;
    private String spec;
    private String color;
    private String num;
    private String isFull;
    /**
     * The only boolean flag; it defaults to false, while the other flags (delflag, isCollection,
     * isFull) are Strings.
     */
    private boolean check;
    /**
     * Has a getter but no setter, so it stays 0 unless it is filled in other than through this
     * class's methods.
     */
    private int TYPE;
    private String oid;
    private String orderId;
    /**
     * Money is text; parse before adding line totals, since string comparison sorts "9" after
     * "10.5".
     */
    private String totalMoney;
    private String type;
    private String partner;
    private String seller;
    private String private_key;
    private String notifyURL;
    /**
     * The six lists are created once and never reassigned in the shown code, so their getters do
     * not return null and hand out the same live list each time.
     */
    private List<ProductsBean> dataList = new ArrayList<ProductsBean>();
    private List<String> pimgs = new ArrayList<String>();
    /**
     * Each entry is one spec with its own price and colour names, as held by PropertyBean.
     */
    private List<PropertyBean> specsList = new ArrayList<PropertyBean>();
    private List<ProductsBean> itemList = new ArrayList<ProductsBean>();
    /**
     * Usable and invalid items are kept apart from itemList; nothing here moves items between
     * these lists or keeps them consistent.
     */
    private List<ProductsBean> itemUseList = new ArrayList<ProductsBean>();
    private List<ProductsBean> itemInvalidList = new ArrayList<ProductsBean>();

    public String getPid() {
        return pid;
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

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getDelflag() {
        return delflag;
    }

    public void setDelflag(String delflag) {
        this.delflag = delflag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setIsFull(String isFull) {
        this.isFull = isFull;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getTYPE() {
        return TYPE;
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

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getPrivate_key() {
        return private_key;
    }

    public void setPrivate_key(String private_key) {
        this.private_key = private_key;
    }

    public String getNotifyURL() {
        return notifyURL;
    }

    public void setNotifyURL(String notifyURL) {
        this.notifyURL = notifyURL;
    }

    public List<ProductsBean> getDataList() {
        return dataList;
    }

    public List<String> getPimgs() {
        return pimgs;
    }

    public List<PropertyBean> getSpecsList() {
        return specsList;
    }

    public List<ProductsBean> getItemList() {
        return itemList;
    }

    public List<ProductsBean> getItemUseList() {
        return itemUseList;
    }

    public List<ProductsBean> getItemInvalidList() {
        return itemInvalidList;
    }
}
