/** A working thread which shows the properties of a file. */
final class ShowPropertiesTask implements Runnable {
	
	/** The name of the file to show properties for. */
	private final String name;
	
	/** The file browser where this task was created from. */
	private final FileBrowser browser;
	
	
	/**
	 * Creates a ShowPropertiesTask.
	 * 
	 * @param browser The file browser where this task was created from.
	 * @param name Name of the file to show properties for.
	 */
	ShowPropertiesTask(FileBrowser browser, String name) {
		// The browser whose current path locates the file.
		this.browser = browser;
		this.name = name;
	}
	
	
	public final void run(){
		// Properties are read from the file system here, off the event thread.
		this.browser.showProperties(this.name);
	}
	
}
