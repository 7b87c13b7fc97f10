/*
 * Holds one home page banner's image, flag, type and category name as Strings, with plain getters
 * and setters. Nothing here checks or converts the values.
 */
package com.cyberia.guard.domain;


/** One home page banner. */
public class SlideShowBean {

    private String img;
    private String flag;
    private String type;
    private String cname;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
