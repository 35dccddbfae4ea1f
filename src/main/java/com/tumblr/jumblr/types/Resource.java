/*
 * Base for API objects that carry a JumblrClient, which is set after construction.
 */
package com.tumblr.jumblr.types;

import com.tumblr.jumblr.JumblrClient;

public class Resource {

	protected JumblrClient client;

	public Resource() {}
	
    public JumblrClient getClient() {
        return client;
    }

    public void setClient(JumblrClient client) {
        this.client = client;
    }
    
	
}
