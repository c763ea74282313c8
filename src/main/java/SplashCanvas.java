import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * A splash screen shown to the user at startup. 
 */
public final class SplashCanvas extends Canvas{

	/** The timer which dismisses the splash screen. */ 
	private Timer timer;
	private DocXReader reader; //Reader
	private Image logo; //DocX logo

	/**
	 * Creates a new Splash screen.
	 * 
	 * @param display The display instance you will paint to.
	 */
	public SplashCanvas(Display display, DocXReader reader){
		// The timer is scheduled when the canvas becomes visible and cancelled on dismissal.
		this.timer = new Timer();
		this.reader = reader;
		
		//Set fullscreen mode and show.
		setFullScreenMode(true);
		// Full-screen mode is set before showing, so the first paint covers the whole display.
		display.setCurrent(this);
	}
	

	/**
	 * Paints the splash screen itself.
	 * 
	 * @param g The graphics context to paint to.
	 */
	protected final void paint(Graphics g){        
		
		int width = this.getWidth();
		int height = this.getHeight();
		g.setColor(128, 146, 255);
		g.fillRect(0, 0, width, height);
		
		//Create DocXReader logo from jpg;
		try {
			// The large logo is used only on screens of at least 240 by 320. The image is reloaded
			// on every paint.
			if(width >= 240 && height >= 320)
				logo = Image.createImage("/images/dxr.jpg");
			else
				logo = Image.createImage("/images/dxrsmall.jpg");
		} catch (IOException ioe) {
			logo = null;
		}
		
		if(width >= 240 && height >= 320)
			g.drawImage(logo, width/2, (height-320) / 2, Graphics.HCENTER | Graphics.TOP);
		else 
			g.drawImage(logo, width/2, (height-160) / 2, Graphics.HCENTER | Graphics.TOP);
		
		//Write down 'Loading...'
		g.setColor(255, 255, 255);
		// The text is anchored by its bottom edge 8 pixels above the screen bottom.
		g.drawString("Загрузка...", width/2, height-8, Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	/** 
	 * Lets the <code>SplashScreen</code> be shown for two seconds and then
	 * stop.
	 */
	protected final void showNotify(){
		
		//Show the spash screen for two seconds.
		this.timer.schedule(new SplashTimerTask(this), 2000);
	}

	/**
	 * Closes the splash screen immediately.
	 * 
	 * <p>You may dismiss the screen any time you want to. If the timer
	 * finishes the splash screen dimiss itself automatically.</p>
	 */
	static void dismiss(SplashCanvas splash){
		// Cancelling stops the timer's thread. A cancelled Timer cannot schedule again.
		splash.timer.cancel();
		// Normal mode is restored before control passes back to the reader.
		splash.setFullScreenMode(false);
		splash.reader.splashFinished();
	}
	
}
