/*
 * Data holder for one picture set. keyword, title and folder start as "", and imageList is public
 * and filled directly rather than through a setter.
 */
package com.renmevia.shangcheng.productpics;

import java.util.ArrayList;

/**
 * One picture set of productpics.js.
 */
public class Productpics {
    private String keyword = "";
    private String title = "";
    private String folder = "";
    public ArrayList<String> imageList = new ArrayList<>();

    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFolder() { return folder; }
    public void setFolder(String folder) { this.folder = folder; }
}
