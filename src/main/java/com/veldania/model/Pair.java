/*
 * A plain holder of two strings, first and second.
 */
package com.veldania.model;

public class Pair {
    public String first;
    public String second;
    public Pair(String smallImgUrl, String srcImgUrl) {
        this.first = smallImgUrl;
        this.second = srcImgUrl;
    }
}
