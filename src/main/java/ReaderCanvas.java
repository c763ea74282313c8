import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

/** This canvas shows a single page of a <code>DocxPageReader</code> to the user. */
public final class ReaderCanvas extends Canvas implements CommandListener {
	
	/** The <code>Display</code> hosting the <code>ReaderCanvas</code>. */ 
	private Display display; 
	
	/** The page's content as <code>String</code>. */
	private String text;
	
	/** The page's lines. */
	private Vector lines;
	
	/** The first visible line. */
	private int firstLine;
	
	/** The last visible line. */
	private int lastVisibleLine;


	/** The <code>DocXReader</code> the wrapped document is part of. */
	private DocXReader reader; 
	
	/** The wrapped document instance. */
	private DocxPageReader document;
	
	/** The current font size or zoom state. */
	private int fontSize; 
	
	/** The font used to format text; */
	private Font font; 
	
	/** The current font's line height. */
	private int lineHeight; 
	
	/** The document's name. */
	private String documentName; 
	
	/** The current page number. */
	private int pageNumber;
	
	/** The total page count. */
	private int pageCount;
	
	/** The document page's line count. */
	private int lineCount;
	
	/** The height of the scrollbar thumb. */
	private int thumbHeight;
	
	/** The scrollbar thumb's top-offset. */
	private int thumbOffset;
	
	/** The scrollbar thumb's offset per scrolled line. */
	private Double scrollStep;
	
	//Commands	
	
	/** Command with an empty label. */
	private Command selectCommand; 
	
	/** Exits this <code>ReaderCanvas</code>. */
	private Command closeCommand;
	
	/** Opens the next page. */
	private Command nextCommand; 
	
	/** Opens the previous page. */
	private Command prevCommand; 
	
	/** Zooms into the page. */
	private Command zoomInCommand;
	
	/** Zooms out of the page. */
	private Command zoomOutCommand;
	
	/** Shows a Help text to the user. */
	private Command helpCommand; 

	
	/**
	 * Creates a <code>ReaderCanvas</code> for the given <code>Reader</code> and
	 * document.
	 * 
	 * @param reader The <code>DocXReader</code> the canvas is a part 
	 *   of.
	 * @param document The document to show.
	 */
	public ReaderCanvas(DocXReader reader, DocxPageReader document){
		// The created timer is never used.
		new Timer();
		
        //Initialize the commands	
		this.selectCommand = new Command("", Command.OK, 1);	
		// The short labels are what commandAction dispatches on; the long labels are only for
		// display.
		this.closeCommand = new Command("CLS", "Close File", Command.ITEM, 1);
		this.nextCommand = new Command("NXT", "Next", Command.OK, 2);
		this.prevCommand = new Command("PRV", "Previous", Command.OK, 3);
		this.zoomInCommand = new Command("ZIN", "Zoom In", Command.OK, 4);
		this.zoomOutCommand = new Command("ZOU", "Zoom Out", Command.OK, 5);
		this.helpCommand = new Command("HLP", "Help", Command.OK, 6);
		
		/* Initialize the properties */		
    	this.reader = reader;
    	this.display = this.reader.getDisplay();
		this.document = document;
		
		//Add commands and set command listener.
		this.addCommand(this.selectCommand);
		this.addCommand(this.closeCommand);
		this.addCommand(this.nextCommand);
		this.addCommand(this.prevCommand);
		this.addCommand(this.zoomInCommand);
		this.addCommand(this.zoomOutCommand);
		this.addCommand(this.helpCommand);
		this.setCommandListener(this);
        
		//Initialize document to start at default font size.
		this.fontSize = Font.SIZE_MEDIUM;
	}

	
	/**
	 * Handles user commands and performs the appropriate task.
	 * 
	 * @param c Command to handle.
	 * @param d Displayable the command was triggered on.
	 */
	public void commandAction(Command c, Displayable d){
		String label = c.getLabel();
		// Labels are compared by reference to the same literals passed to the constructors, so
		// both sets of strings must stay identical.
		if(label == "ZIN"){
			// Zoom moves one step through SMALL, MEDIUM and LARGE. At either end the command that
			// would go further is removed, and stepping back re-adds it.
			if(fontSize == Font.SIZE_SMALL){
				//Normal Size.
				this.fontSize = Font.SIZE_MEDIUM;
				this.addCommand(this.zoomOutCommand);
			}else{
				//Big Size.
				this.fontSize = Font.SIZE_LARGE;
				this.removeCommand(this.zoomInCommand);
			}
			// layoutLines resets firstLine, so zooming always returns to the top of the page.
			this.layoutLines();
			this.repaint();
		}else if(label == "ZOU"){
			if(fontSize == Font.SIZE_LARGE){
				//Normal Size.
				this.fontSize = Font.SIZE_MEDIUM;
				this.addCommand(this.zoomInCommand);
			}else{
				//Small Size.
				this.fontSize = Font.SIZE_SMALL;
				this.removeCommand(this.zoomOutCommand);
			}
			this.layoutLines();
			this.repaint();
		}else if(label == "CLS"){
			this.reader.close();
		}else if(label == "HLP"){
			Form help = new Form("Help");
			// This Command is matched by its "Close" label below, which returns to this canvas.
			// The empty-label select command matches no branch.
			Command close = new Command("Close", Command.CANCEL, 1);
			StringItem caption = new StringItem(null, "Keyboard Shortcuts");
			caption.setFont( Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM) );
			help.append(caption);
			help.append(new StringItem(null, " 1: Previous page" + "\n" +
							" 3: Next Page" + "\n" + " 2: Scroll up" + "\n" + " 8: Scroll down"));
			help.addCommand(close);
			help.setCommandListener(this);
			this.display.setCurrent(help);
		}else if(label == "NXT"){
			new Thread(new NextPageTask(this)).start();
		}else if(label == "PRV"){
			new Thread(new PrevPageTask(this)).start();
		}else if(label == "Close"){
			display.setCurrent(this);
			repaint();
		}
	}	
	
	
	/**
	 * Renders the <code>ReaderCanvas</code>'s UI.
	 * 
	 * @param g The graphics context to use for the rendering.
	 */
	protected final void paint(Graphics g){
		
		// Text starts at y=21, just below the title bar and separator, which use rows 0 to 20.
		int y = 21; //The current painting line;
		int width = this.getWidth();
		int height = this.getHeight();

		//Clear Screen.
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);
		
		//Draw the title bar
		//top border
		g.setColor(110, 110, 110);
		g.drawLine(0, 0, width, 0);
		//background
		g.setColor(60, 60, 60);
		g.fillRect(0, 1, width, 18);
		//bottom border
		g.setColor(110, 110, 110);
		g.drawLine(0, 19, width, 19);
		//separator
		g.setColor(0, 0, 0);
		g.drawLine(0, 20, width, 20);
		
		//Render the page number and title of the document.
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		String title = "p." + this.pageNumber + "/" + this.pageCount + " - "
			+ this.documentName;
		g.drawString(title, 1, 1, Graphics.TOP | Graphics.LEFT);
		
		//Paint the document each line.
		g.setColor(0, 0, 0);
		g.setFont(this.font);
		
		//paints all lines until there are no lines left, 
		//or it reaches the end of the screen
		int line = firstLine; //Paint the first line.
		// A line is drawn only if it fits entirely above the bottom edge.
		while((y + this.lineHeight < height) && (line < lineCount)){
			g.drawString((String) lines.elementAt(line), 0, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
			line++;
		}
		// This is the index after the last drawn line; scrolling down stops once it reaches
		// lineCount.
		lastVisibleLine = line; //Set the last visible line. 
		
		
		//Paint the scroll bar, if necessary.
		if(scrollStep > 0.0){
			g.setColor(60,60,60);
			g.fillRect(width-3, 21, 3, height-20);
			g.setColor(125, 125, 125);
			// With scrollStep 24.25 and firstLine 11, the thumb starts floor(266.75) = 266 pixels
			// below the track top.
			thumbOffset = (int) Math.floor(this.firstLine * this.scrollStep.doubleValue());
			g.fillRect(width-3, 21 + thumbOffset, 3, this.thumbHeight);
		}
		
	}
	
	
	/**
	 * Sets the document's name, number, text and displays it. 
	 * 
	 * @param name The document's name.
	 * @param text The page content.
	 * @param pageNumber The page's number.
	 * @param pageCount The document's page count.
	 */
	void showDocument(String name, String text, int pageNumber, int pageCount){
		//Set the instance variables to show document data.
		this.documentName = name;	
		this.pageNumber = pageNumber;
	
		this.pageCount = pageCount;
	
		// Try to set the wrap text as byte array using UTF-8 encoding.
		// since on some devices / platforms the default language
		// or character set is different. Just ignore errors, since
		// the language might really used the standard ISO-8859-1
		// language.
		try {
			// Each char is turned back into one byte and decoded as UTF-8, so UTF-8 bytes held one
			// per char, such as "Ã©", become "é".
			byte[] byteArray = text.getBytes("ISO-8859-1");
			this.text = new String(byteArray, "UTF-8");
		} catch (UnsupportedEncodingException e) {	
			this.text = text;
		} catch (RuntimeException re){
			// Just accept the text format what it really is.
			String msg = re.getMessage();
			// Only a RuntimeException whose message starts with "IOException" falls back to the
			// raw text; any other is rethrown.
			if (msg.startsWith("IOException")){
				this.text = text;
			} else{
				throw re;
			}
		}
		
		//Layout the page and set document.
		this.layoutLines();
		// The layout is done before the canvas is shown, so the first paint already has lines.
		display.setCurrent(this);
		repaint();
	}

	
	/**
	 * Wraps the document's text according to the screen's width and
	 * determines the scrollbar's height and increment amount. 
	 */
	private void layoutLines(){
		this.firstLine = 0;
		
		//Set the font depending upon the fontsize
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, this.fontSize);
		// The line height is one pixel less than the font height, so lines sit slightly tighter.
		this.lineHeight = font.getHeight()-1;
	
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		int startLine = 21;
	
		// For example, a height of 320 with a 15-pixel line gives (320-21)/15 = 19 lines.
		int MAXIMUM_VISIBLE_LINES = (screenHeight - startLine) / lineHeight;
		//Create the line wrapper.
		LineWrapper lineWrapper = new LineWrapper(font, text, screenWidth-3);
		lines = new Vector(10, 5);
		lineCount = 0;
	
		//Wrap the whole text.
		int startPosition = 0;
		int lineBreak = lineWrapper.nextLine();
		// Each break is an offset into text. A line runs from the previous break to this one, and
		// a non-positive value ends the wrapping.
		while(lineBreak > 0){
			//store the lines
			lineCount++;
			lines.addElement(text.substring(startPosition, lineBreak));
			startPosition = lineBreak;
			lineBreak = lineWrapper.nextLine();
		}
		scrollStep = new Double(0);
		if( lineCount > MAXIMUM_VISIBLE_LINES ){
			// Calculate size of scroll bar
			int nRemLines = lineCount- MAXIMUM_VISIBLE_LINES;
			// For height 320, 30 lines and 19 visible, nRemLines is 11, so the thumb is 9 + 300/12
			// = 34 pixels and each step is 291/12 = 24.25.
			thumbHeight = 9 + (screenHeight - 20) / (nRemLines+1);
			scrollStep = new Double( (screenHeight - 29.0) / (nRemLines+1) );
		}
	}
	
	
	/**
	 * Handles user key input.
	 * 
	 * @param keyCode The pressed key's code.
	 */
	protected final void keyPressed(int keyCode){
		int action = this.getGameAction(keyCode); // Get the key's action.
		
		//Scroll down.
		if(action == Canvas.DOWN){
			// Scrolling down is allowed only while lines remain below the last painted one.
			if(lastVisibleLine < lineCount)
				firstLine++;
			repaint();
			return;
		}
		//Scroll up.
		if(action == Canvas.UP){
			if(firstLine > 0)
				firstLine--;
			repaint();
			return;
		}
		
		//Previous page.
		if(keyCode == Canvas.KEY_NUM1){
			// Page changes may load content, so they run off the event thread.
			new Thread(new PrevPageKeyTask(this)).start();
			return;
		}
		//Next page.
		if(keyCode == Canvas.KEY_NUM3){
			new Thread(new NextPageKeyTask(this)).start();
			return;
		}
	}
	
	
	/**
	 * Handles key input.
	 * @param keyCode
	 */
	protected final void keyRepeated(int keyCode){
		// Held keys repeat only scrolling; page changes need separate presses.
		int action = this.getGameAction(keyCode); // Get the key's action.
		
		//Scroll down.
		if(action == Canvas.DOWN){
			if(lastVisibleLine < lineCount)
				firstLine++;
			repaint();
			return;
		}
		//Scroll up.
		if(action == Canvas.UP){
			if(firstLine > 0)
				firstLine--;
			repaint();
			return;
		}
		
	}
	
	
	/**
	 * Gets the wrapped document instance.
	 * 
	 * @param canvas The canvas showing the document.
	 * @return The wrapped document instance.
	 */
	static DocxPageReader getDocument(ReaderCanvas canvas){
		// This is a package-level accessor for the page tasks.
		return canvas.document;
	}
	
}
