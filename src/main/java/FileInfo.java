/** Holds information about directories and files. */
class FileInfo {

	/** Documents last modification date.*/
	private long modified;
	
	/** Documents path and name.*/
	private String name;
	
	/** Flag for directory status.*/
    private boolean directory;
    
    /** Offset in file.*/
    private int offset;
    
    /** Length in file.*/
    private int length;
    
    /**
     * This creates a FileInfo object.
     * @param modified Last Modified Date.
     * @param name Name, as String.
     * @param directory Directory status.
     * @param offset Offset in file.
     * @param length Length in file.
     */
    public FileInfo(long modified, String name, boolean directory,
    				int offset, int length){
    	this.modified = modified;
    	this.name = name;
    	this.directory = directory;
    	this.offset = offset;
    	this.length = length;	
    }
    
    
    /** Get assigned modified info.
     * @return Last modified information.*/
    public long getModified(){
    	return this.modified;
    }
    
    
    /**Get filepath.
     * @return Name of file, including path to it.*/
    public String getName(){
    	return this.name;
    }
    
    
    /**Get directory status.
     * @return Directory status.*/
    public boolean isDirectory(){
    	return this.directory;
    }
    
    
    /**Get offset in file.
     * @return Start at the following offset.*/
    public int getOffset(){
    	return this.offset;
    }
    
    /**Get length in file.
     * @return Length of the segment.*/
    public int getLength(){
    	return this.length;
    }
}
