package com.obrara.mhm.concurrent.pool;

// Key that compares equal only to another key wrapping the very same object.
public class IdentityKey implements Runnable {

	private Object key;

	public IdentityKey(Object key) {
		this.key = key;
	}

	/**
	 * Identity comparison, not equals, on the wrapped object; a null key equals nothing, not even
	 * itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (key == null || !(o instanceof IdentityKey)) {
			return false;
		} else {
			IdentityKey rk = (IdentityKey) o;
			return rk.key == key;
		}
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException for a null key, so such keys cannot go into hash
		// collections.
		return key.hashCode();
	}

	@Override
	public void run() {
	}

	@Override
	public String toString() {
		return "Key:" + key;
	}
}
