import java.util.TimerTask;

/** Dismisses the splash screen when the timer fires. */
final class SplashTimerTask extends TimerTask {
	
	/** The splash canvas to dismiss. */
	private final SplashCanvas canvas;
		

	/** Creates a SplashTimerTask. */
	SplashTimerTask(final SplashCanvas canvas) {
		this.canvas = canvas;
	}

	
	public final void run(){
		// This runs on the Timer's thread, not the UI event thread.
		SplashCanvas.dismiss(this.canvas);
	}
	
}
