import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** The DocX Reader MIDlet: shows the splash screen, then the file browser. */
public final class DocXReader extends MIDlet {

	/** The <code>Display</code> of this MIDlet. */
	private Display display;

	/**
	 * Starts the MIDlet: shows the splash screen, once, not again on resume.
	 */
	protected void startApp() {
		// startApp also runs on every resume after pauseApp; a null display marks the first start,
		// so the splash is built only once.
		if (this.display == null) {
			this.display = Display.getDisplay(this);
			new SplashCanvas(this.display, this);
		}
	}

	/** Pauses the MIDlet. */
	protected void pauseApp() {
	}

	/**
	 * Destroys the MIDlet.
	 * 
	 * @param unconditional Whether the MIDlet must end.
	 */
	protected void destroyApp(boolean unconditional) {
	}

	/** Called when the splash screen is done: shows the file browser. */
	void splashFinished() {
		new FileBrowser(this);
	}

	/**
	 * Gets the <code>Display</code> of this MIDlet.
	 * 
	 * @return The MIDlet's display.
	 */
	Display getDisplay() {
		return this.display;
	}

	/**
	 * Shows a message to the user.
	 * 
	 * @param text The message.
	 * @param timeout How long the message is shown, in milliseconds.
	 * @param next The <code>Displayable</code> shown after the message, or
	 *   <code>null</code> for the one shown before it.
	 */
	void showMessage(String text, int timeout, Displayable next) {
		Alert alert = new Alert("DocX Reader", text, null, AlertType.ERROR);
		alert.setTimeout(timeout);
		if (next == null) {
			// With no next screen, MIDP returns to the screen that was current before the alert
			// once it times out or is dismissed.
			this.display.setCurrent(alert);
		} else {
			this.display.setCurrent(alert, next);
		}
	}

	/** Ends the MIDlet. */
	void close() {
		// MIDP does not call destroyApp when a MIDlet ends itself with notifyDestroyed, so it is
		// called here first.
		this.destroyApp(true);
		this.notifyDestroyed();
	}
}
