/** Holds where a page starts in the document and the reading state there. */
class PageInfo {

	/** Count of the document text's bytes before the page.*/
	private long position;
	
	/** Tags open at the page's start, one letter each: p, r or t.*/
	private String openTags;
	
	/** Whether the page's first paragraph adds no blank lines.*/
    private boolean skipBreak;
    
    /** 1 if a list mark is still to be written, else 0.*/
    private int listMarkPending;
    
    /** Above 0 while the paragraph before was a list paragraph.*/
    private int listFlag;
    
    /**
     * This creates a PageInfo object.
     * @param position Count of the document text's bytes before the page.
     * @param openTags Tags open at the page's start.
     * @param skipBreak Whether the first paragraph adds no blank lines.
     * @param listMarkPending 1 if a list mark is still to be written.
     * @param listFlag Above 0 after a list paragraph.
     */
    public PageInfo(long position, String openTags, boolean skipBreak,
    				int listMarkPending, int listFlag){
    	this.position = position;
    	// Stored as given: null or letters other than p, r and t are not rejected here.
    	this.openTags = openTags;
    	this.skipBreak = skipBreak;
    	// Neither list value is range-checked here, so the 0-or-1 rule and the above-0 rule rest
    	// on whoever builds the PageInfo.
    	this.listMarkPending = listMarkPending;
    	this.listFlag = listFlag;	
    }
    
    
    /** Get the page's position.
     * @return Count of the document text's bytes before the page.*/
    public long getPosition(){
    	// A long, so a position past the int limit of about 2.1 billion bytes still fits.
    	return this.position;
    }
    
    
    /**Get the open tags.
     * @return Tags open at the page's start.*/
    public String getOpenTags(){
    	return this.openTags;
    }
    
    
    /**Get whether the first paragraph adds no blank lines.
     * @return Whether the first paragraph adds no blank lines.*/
    public boolean isSkipBreak(){
    	// No field has a setter, so a PageInfo keeps the state exactly as it was at the page's
    	// start.
    	return this.skipBreak;
    }
    
    
    /**Get whether a list mark is pending.
     * @return 1 if a list mark is still to be written, else 0.*/
    public int getListMarkPending(){
    	return this.listMarkPending;
    }
    
    /**Get whether the paragraph before was a list paragraph.
     * @return Above 0 while the paragraph before was a list paragraph.*/
    public int getListFlag(){
    	return this.listFlag;
    }
}
