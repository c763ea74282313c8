import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/** This class serves as a file browser.  */
public final class FileBrowser implements Runnable, CommandListener {

	/** The <code>Display</code> hosting the <code>FileBrowser</code>. */ 
    private Display display;
    
    /** A reference to the <code>DocXReader</code> which will be used 
     * when a user selects a file to open. */
	private DocXReader reader;
	
    /** Holds the currently displayed <code>FileBrowser</code> path. */ 
	private String path;
	
	/** <code>Command</code> to open selected files. */
	private Command openCommand = new Command("Open", Command.OK, 1);
	
	/** <code>Command</code> to show properties of selected files. */
	private Command propertiesCommand = new Command("Properties", Command.ITEM, 2);
	
	/** <code>Back</code> command of the file properties displayable. */ 
	private Command backCommand = new Command("Back", Command.BACK, 1);
	
	/** <code>Close</code> command of the <code>FileBrowser</code>. */
	private Command closeCommand = new Command("Close", Command.EXIT, 1);
	
	/** Folder icon. */
	private Image folderIcon;
	
	/** DocX Icon*/
	private Image wordIcon;

	
	/**
	 * Creates a FileBrowser.
	 */
	public FileBrowser(DocXReader reader) {
		
		// Initialize local variables.
       	this.reader = reader;
        // The browser shows its lists on the same Display the reader uses.
        this.display = this.reader.getDisplay();
		this.path = "/";
		
		//Initialize the file icon.
		try {
			// If either icon fails to load, both become null and lists show entries without icons.
			this.folderIcon = Image.createImage("/images/folder.gif");
			this.wordIcon = Image.createImage("/images/word.gif");
		} catch (IOException ioe) {
			this.folderIcon = null;
			this.wordIcon = null;
		}
				 
		// Listing runs on its own thread so the constructor returns before any file system access,
		// which may block on a permission prompt.
		new Thread(this).start();

	}
	
	
	/**
	 * Executed by a working thread, which lists given <code>FileBrowser</code>
	 * path and shows it to the user.
	 */
    public void run () {

    	try {
    		// A SecurityException or any other failure leaves the current screen unchanged.
    		this.listDirectory();
		} catch (SecurityException e){
			// User has probably denied 'file' access to the application.
			// In this case just do nothing.
			
		} catch (Exception e){}

    }
    

	/**
	 * Handles user commands.
	 * 
	 * @param c Triggered command.
	 * @param d Related displayable.
	 */
	public void commandAction(Command c, Displayable d){
		// Commands are matched by identity, so every list must reuse these same Command instances.
		if (c == this.openCommand){	
			List l = (List) d;
			String fileName = l.getString(l.getSelectedIndex());			
			// Opening may read files, so it runs off the event thread.
			new Thread(new OpenEntryTask(this, fileName)).start();
		} else if (c == closeCommand){	
			reader.close();
		} else if (c == this.propertiesCommand){	
			List l = (List) d;
			String fileName = l.getString(l.getSelectedIndex());			
			new Thread(new ShowPropertiesTask(this, fileName)).start();
		} else if (c == this.backCommand){
			// Back re-lists the current path rather than restoring the earlier List.
			new Thread(new ListDirectoryTask(this)).start();
		}
	}
	
	
	/**
	 * Lists the specified directory to the user.
	 */
	void listDirectory() {
		
		List fileList;					// List containing the file names.
		FileConnection fileConnection = null;	// Connection to the file/directory.
		Enumeration names; 				// Content is the current directory content.
		
		try {
			// "/" marks the view of all roots; any other path is root-relative and ends in '/',
			// such as "SDCard/books/".
			if ("/".equals(this.path)) {
				// List the roots of the file system
				names = FileSystemRegistry.listRoots();
				fileList = new List(this.path, List.IMPLICIT);
			} else {
				// List the files and folders within the selected root or path.
				fileConnection = (FileConnection) Connector.open("file://localhost/" + this.path);
				names = fileConnection.list();
				fileList = new List(this.path, List.IMPLICIT);
		
				// Add the parent link - the '..'.
				fileList.append("..", null);
			}
			
			// Add the files and directories to the list.
			while (names.hasMoreElements()) {
				String entry = (String) names.nextElement();
				// Directory names end in '/'; only directories and entries ending in ".docx"
				// (case-sensitive) are listed, and other files are skipped.
				if (entry.charAt(entry.length() - 1) == '/') {
					fileList.append(entry, this.folderIcon);
				}else if(entry.endsWith(".docx")){
					fileList.append(entry, this.wordIcon);
				}
			}
			
			// Set the appropriate round button commands, then
			// close the connection and show the list to the user.
			fileList.setSelectCommand(this.openCommand);
			fileList.addCommand(this.closeCommand);
			fileList.addCommand(this.propertiesCommand);
			fileList.setCommandListener(this);
			// The connection is closed before the list is shown; the root view opens none.
			if (fileConnection != null) fileConnection.close();
			display.setCurrent(fileList);

		} catch (IOException e) {
			// I/O errors are ignored.
		} 

	}	
	
	
	/**
	 * Changes the current directory.
	 * @param fileName Name of the directory to work in.
	 */
	void changeDirectory(String fileName){
		// At the root the chosen name is itself a root such as "SDCard/", so it becomes the whole
		// path, and ".." does nothing.
		if (this.path.equals("/")){
			//Root listing
			if (fileName.equals("..")) return;
			this.path = fileName;
		}else{
			//Other
			if (fileName.equals("..")){
				//go back
				int index = this.path.lastIndexOf('/', this.path.length()-2);
				if (index != -1){
					this.path = this.path.substring(0, index + 1);
				}else{
					this.path = "/";
				}
			}else{
				// Directory names end in '/', so the path keeps its trailing slash.
				this.path += fileName;
			}
		}
		
		// This runs on the caller's thread, which is a worker started for the open command.
		listDirectory();
	}
	
	
	/**
	 * Shows properties of the given file.
	 * 
	 * @param fileName Name of the file to show properties for.
	 */
	void showProperties(String fileName){		
		try {
			//Open the file connection
			FileConnection fc = (FileConnection) Connector.open("file://" +
			"localhost/" + (this.path.equals("/") ? "" : this.path) +
			fileName);
			
			//Check, if the fileName does exist in the given root directory
			if (! fc.exists()) throw new IOException("File does not exists");

			String text; //The message
			// Subdirectories are excluded from the size, and integer division truncates, so 1500
			// bytes shows as "1kB" and anything under 1024 shows as "0kB".
			if (fc.isDirectory()){
				//Directory
				text = "Last Modified: " + new Date(fc.lastModified()) + "\n" +
				"Size: " + (fc.directorySize(false) / 1024) + "kB" + "\n";
			}else{
				//File
				text = "Last Modified: " + new Date(fc.lastModified()) + "\n" +
				"Filesize: " + (fc.fileSize() / 1024) + "kB" + "\n" +
				"Read Access: " + (fc.canRead() ? "yes" : "no");
			}
			
			fc.close();
			Form f = new Form("File: " + fileName);
			// The text must stay within the 1024-character limit, or the TextField constructor
			// throws and the form is never shown.
			f.append(new TextField(null, text, 1024,
			TextField.ANY | TextField.UNEDITABLE));
			f.addCommand(this.backCommand);
			f.setCommandListener(this);
			this.display.setCurrent(f);
			
		} catch (Exception e) {
			// Errors are ignored.
		}			
	}
	
	
	/**
	 * Gets the currently displayed path of the given browser.
	 * 
	 * @param browser The file browser.
	 * @return The current path.
	 */
	static String getPath(FileBrowser browser){
		// This is a package-level accessor for the worker tasks.
		return browser.path;
	}
	
	
	/**
	 * Gets the <code>DocXReader</code> of the given browser.
	 * 
	 * @param browser The file browser.
	 * @return The reader.
	 */
	static DocXReader getReader(FileBrowser browser){
		return browser.reader;
	}
	
}
