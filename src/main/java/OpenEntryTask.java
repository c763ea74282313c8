/** A working thread which opens the selected file or changes the current directory. */
final class OpenEntryTask implements Runnable {
	
	/** The name of the entry to open. */
	private final String name;
	
	/** The file browser where this task was created from. */
	private final FileBrowser browser;
	
	
	/**
	 * Creates an OpenEntryTask.
	 * 
	 * @param browser The file browser where this task was created from.
	 * @param name Name of the entry to open.
	 */
	OpenEntryTask(FileBrowser browser, String name) {
		this.browser = browser;
		this.name = name;
	}
	
	
	public final void run(){
		// A trailing '/' marks a directory and ".." the parent; anything else is treated as a
		// file.
		if (this.name.endsWith("/") || this.name.equals("..")){
			this.browser.changeDirectory(this.name);
		} else {
			DocXReader reader = FileBrowser.getReader(this.browser);

			// The path already ends in '/', so "SDCard/books/" plus "a.docx" gives
			// "SDCard/books/a.docx".
			String fileName = FileBrowser.getPath(this.browser) + this.name;
			// The new page reader is not kept here.
			new DocxPageReader(reader, fileName);
		}
	}
	
}
