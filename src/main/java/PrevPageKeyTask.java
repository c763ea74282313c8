/** A working thread which opens the previous page, called by keystroke. */
final class PrevPageKeyTask implements Runnable {

	/** The <code>ReaderCanvas</code> this task wants to call the previous
	 * page run on. */
	private final ReaderCanvas canvas;

	
	/**
	 * Creates a PrevPageKeyTask.
	 * 
	 * @param canvas The <code>ReaderCanvas</code> 
	 *   this task wants to call the previous page on.
	 */
	PrevPageKeyTask(ReaderCanvas canvas){
		// The canvas whose document goes back a page.
		this.canvas = canvas;
	}
	
	
	/**
	 * Performs the same action as PrevPageTask, started by the keypad key 1.
	 */
	public final void run(){
		ReaderCanvas.getDocument(this.canvas).previousPage();
	}
	
}
