/*
 * Gson-mapped photo that holds its caption and its list of alternate sizes.
 */
package com.tumblr.jumblr.types;

import java.util.List;

public class Photo {
    private String caption;
    private List<PhotoSize> alt_sizes;
    
    public String getCaption(){
        return this.caption;
    }
    
    public List<PhotoSize> getSizes(){
        return this.alt_sizes;
    }
}
