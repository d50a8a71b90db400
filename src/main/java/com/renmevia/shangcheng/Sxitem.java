/*
 * Plain holder used for the front page banner, its toutiao lines and the toutiao list. The strings
 * start as "" and read starts as true.
 */
package com.renmevia.shangcheng;

/**
 * One banner or toutiao item.
 */
public class Sxitem {
    private String title = "";
    private String targeturl = "";
    private String src = "";
    private int id;
    /**
     * Defaults to true, so items show without the unread mark unless setRead(false) is called.
     */
    private boolean read = true;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTargeturl() { return targeturl; }
    public void setTargeturl(String targeturl) { this.targeturl = targeturl; }
    public String getSrc() { return src; }
    public void setSrc(String src) { this.src = src; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
}
