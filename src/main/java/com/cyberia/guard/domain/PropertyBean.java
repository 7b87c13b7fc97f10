/*
 * One spec row with id, name, image and price, all Strings, plus the colour names that belong to
 * that spec.
 */
package com.cyberia.guard.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One product spec with its colours. */
public class PropertyBean implements Serializable {

    /**
     * The class implements Serializable directly, so this id must match between writer and reader;
     * changing it makes earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String sid;
    private String spec;
    private String simg;
    private String sprices;
    /**
     * Created once and never replaced; getColors hands out this same list, so callers fill it in
     * place.
     */
    private List<String> colors = new ArrayList<String>();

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

    public String getSimg() {
        return simg;
    }

    public void setSimg(String simg) {
        this.simg = simg;
    }

    public String getSprices() {
        return sprices;
    }

    public void setSprices(String sprices) {
        this.sprices = sprices;
    }

    public List<String> getColors() {
        return colors;
    }
}
