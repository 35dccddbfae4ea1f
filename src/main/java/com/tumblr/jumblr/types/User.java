/*
 * Gson-mapped user account with its blog list, default post format, and following and like counts.
 */
package com.tumblr.jumblr.types;

import java.util.List;

public class User extends Resource {
    private List<Blog> blogs;
    private String default_post_format;
    private Integer following;
    private Integer likes;
    private String name;

    /**
     * Every call copies this user's client onto each blog before returning the list; a null list
     * is returned unchanged.
     */
    public List<Blog> getBlogs() {
    	if (blogs != null) {
    		for (Blog b : blogs) {
    			b.setClient(this.client);
    		}
    	}
        return blogs;
    }

    public String getDefaultPostFormat() {
        return default_post_format;
    }

    public Integer getFollowingCount() {
        return following;
    }

    public Integer getLikeCount() {
        return likes;
    }

    public String getName() {
        return name;
    }
    
}
