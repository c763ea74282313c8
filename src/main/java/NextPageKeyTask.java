/** A working thread which opens the next page, called by keystroke. */
final class NextPageKeyTask implements Runnable {

	/** The <code>ReaderCanvas</code> this task wants to call the next
	 * page run on. */
	private final ReaderCanvas canvas;

	
	/**
	 * Creates a NextPageKeyTask.
	 * 
	 * @param canvas The <code>ReaderCanvas</code> 
	 *   this task wants to call the next page on.
	 */
	NextPageKeyTask(ReaderCanvas canvas){
		// The canvas whose document is advanced.
		this.canvas = canvas;
	}
	
	
	/**
	 * Performs the same action as NextPageTask, started by the keypad key 3.
	 */
	public final void run(){
		ReaderCanvas.getDocument(this.canvas).nextPage();
	}
	
}
