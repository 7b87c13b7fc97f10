/*
 * Plain holder for one favourite product's id, name, image, type, price and delete flag, each kept
 * as a String with a getter and setter and no checks or conversion.
 */
package com.cyberia.guard.domain;


/** One favourite product. */
public class CollectionBean {

    private String pid;
    private String pname;
    private String pimg;
    private String ptype;
    /**
     * The price is text, so any sum or comparison needs parsing first: as text, "9" sorts after
     * "10.5".
     */
    private String prices;
    /**
     * Kept as text; nothing in this class gives its values a meaning.
     */
    private String delflag;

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

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public String getDelflag() {
        return delflag;
    }

    public void setDelflag(String delflag) {
        this.delflag = delflag;
    }
}
