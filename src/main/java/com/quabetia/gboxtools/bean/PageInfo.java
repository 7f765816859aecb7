/*
 * Holds a page title and index as a serializable value; a new instance has an empty title and
 * index -1 until the setters change them.
 */
package com.quabetia.gboxtools.bean;

import java.io.Serializable;

public class PageInfo implements Serializable {

    private String title = "";
    private int index = -1;

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }



}
