/** A working thread which opens the next page. */
final class NextPageTask implements Runnable {

	/** The <code>ReaderCanvas</code> this task wants to call the next
	 * page run on. */
	private final ReaderCanvas canvas;

	
	/**
	 * Creates a NextPageTask.
	 * 
	 * @param canvas The <code>ReaderCanvas</code> 
	 *   this task wants to call the next page on.
	 */
	NextPageTask(ReaderCanvas canvas){
		// The canvas whose document is advanced.
		this.canvas = canvas;
	}
	
	
	/**
	 * Started by the Next command, off the event thread.
	 */
	public final void run(){
		ReaderCanvas.getDocument(this.canvas).nextPage();
	}
	
}
