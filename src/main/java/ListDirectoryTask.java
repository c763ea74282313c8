/** A working thread which lists the current directory. */
final class ListDirectoryTask implements Runnable {
	
	/** The file browser where this task was created from. */
	private final FileBrowser browser;

	
	/**
	 * Creates a ListDirectoryTask.
	 * 
	 * @param browser The file browser where this task was created from.
	 */
	ListDirectoryTask(FileBrowser browser) {
		// The browser whose current path will be listed again.
		this.browser = browser;
	}
	
	
	/**
	 * Called for Back from the properties form, off the event thread.
	 */
	public final void run(){
		this.browser.listDirectory();
	}
	
}
