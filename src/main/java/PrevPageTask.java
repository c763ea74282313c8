/** A working thread which opens the previous page. */
final class PrevPageTask implements Runnable {

	/** The <code>ReaderCanvas</code> this task wants to call the previous
	 * page run on. */
	private final ReaderCanvas canvas;

	
	/**
	 * Creates a PrevPageTask.
	 * 
	 * @param canvas The <code>ReaderCanvas</code> 
	 *   this task wants to call the previous page on.
	 */
	PrevPageTask(ReaderCanvas canvas){
		// The canvas whose document goes back a page.
		this.canvas = canvas;
	}
	
	
	/**
	 * Started by the Previous command, off the event thread.
	 */
	public final void run(){
		ReaderCanvas.getDocument(this.canvas).previousPage();
	}
	
}
