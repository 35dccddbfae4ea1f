package lwb26b8R3;

import java.io.File;

/**
 * File facts the caches and downloaders ask for.
 */
public class tNQ86SfN {

	/** The file's length in bytes. */
	public static long Q3WVCwCBUpxX3wQNp(File file) {
		// Zero when the file is missing.
		return file.length();
	}

	/** The file's last modification time. */
	public static long KjhIUfWdB3ZNVhD(File file) {
		// Milliseconds since the epoch; zero when the file is missing.
		return file.lastModified();
	}
}
