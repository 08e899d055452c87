/*
 * Holds one string field behind a plain getter and setter, with no other logic.
 */
package com.renrevik.business.main.base.bean;

public class PushBean {

    private String n_extras;

    public String getN_extras() {
        return n_extras;
    }

    public void setN_extras(String n_extras) {
        this.n_extras = n_extras;
    }
}
