/*
 * Holds the id, name and image of one second-level category; CategorySonAdapter reads only the
 * name, and the image has a setter but no getter.
 */
package com.cyberia.guard.domain;


/** Second-level category. */
public class CategoryNodeBean {

    private String tid;
    private String tname;
    private String timg;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public void setTimg(String timg) {
        this.timg = timg;
    }
}
