/*
 * Gson-mapped video entry that exposes its embed code and width.
 */
package com.tumblr.jumblr.types;

public class Video {
    private String embed_code;
    private Integer width;
    
    public String getEmbedCode(){
        return this.embed_code;
    }
    
    public Integer getWidth(){
        return this.width;
    }
}
