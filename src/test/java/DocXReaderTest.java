/*
 * Drives DocX Reader end to end through MicroEmulator's headless runner, against a temporary file
 * system built once per class. Each test starts the MIDlet afresh in start(), which waits through
 * the splash to the roots list. The test then works the screens through the static helpers: it
 * selects list entries, fires commands by label and presses keys. It checks the results through
 * the current Displayable and through private fields of the reader canvas, read by reflection. The
 * field names pageNumber, text, firstLine and the others must match the canvas, or the tests fail.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/** Runs the jobs of DocX Reader through the MIDlet in MicroEmulator's headless runner. */
public class DocXReaderTest {

	/** Lays out root1/docs/ with a .docx, a non-zip .docx, a .txt and a sub-folder. */
	@BeforeClass
	public static void fileSystem() throws Exception {
		// A temp file is created and deleted only to get a fresh, unused path to serve as
		// user.home.
		File home = File.createTempFile("home", "");
		home.delete();
		System.setProperty("user.home", home.getPath());
		File docs = new File(home, ".microemulator/filesystem/root1/docs");
		new File(docs, "sub").mkdirs();
		// notes.txt is empty and must be left out of the listing;
		// browseListsFoldersAndDocxOnlyAndGoesUp expects exactly four entries.
		new FileOutputStream(new File(docs, "notes.txt")).close();
		// bad.docx has a .docx name but no zip content, so opening it must end in an error alert,
		// not a crash.
		FileOutputStream bad = new FileOutputStream(new File(docs, "bad.docx"));
		bad.write("not a zip".getBytes());
		bad.close();
		docx(new File(docs, "a.docx"));
	}

	/** Writes a two-page Cyrillic .docx with a list item, a break and a long first page. */
	static void docx(File file) throws Exception {
		// The three paragraphs check plain text, a ListParagraph item (expected as "- пункт") and
		// a w:br inside a run (expected as a single newline between "до" and "после").
		StringBuffer body = new StringBuffer("<w:body><w:p><w:r><w:t>Привет мир</w:t></w:r></w:p>"
			+ "<w:p><w:pPr><w:pStyle w:val=\"ListParagraph\"/></w:pPr><w:r><w:t>пункт</w:t></w:r></w:p>"
			+ "<w:p><w:r><w:t>до</w:t><w:br/><w:t>после</w:t></w:r></w:p>");
		// Thirty short paragraphs make the first page long enough to scroll, and its text must end
		// with "строка 29".
		for (int i = 0; i < 30; i++) {
			body.append("<w:p><w:r><w:t>строка " + i + "</w:t></w:r></w:p>");
		}
		// The lastRenderedPageBreak starts page two, so "Вторая страница" must be the second
		// page's only text.
		body.append("<w:p><w:r><w:lastRenderedPageBreak/><w:t>Вторая страница</w:t></w:r></w:p></w:body></w:document>");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		// app.xml is written before document.xml and declares two pages, which the tests expect as
		// pageCount.
		zip.putNextEntry(new ZipEntry("docProps/app.xml"));
		zip.write("<Properties><Pages>2</Pages></Properties>".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("word/document.xml"));
		zip.write(("<?xml version=\"1.0\"?><w:document>" + body).getBytes("UTF-8"));
		zip.close();
	}

	/** Starts the MIDlet and waits for the splash, then the roots. */
	@Before
	public void start() throws Exception {
		// MicroEmulator's FileSystem implementation is loaded so that root1 under user.home
		// appears as a file root.
		Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "DocXReader"});
		waitFor(SplashCanvas.class, null);
		// The roots list titled "/" must come more than 1.5 s after the splash is first seen.
		long shown = System.currentTimeMillis();
		waitFor(List.class, "/");
		assertTrue(System.currentTimeMillis() - shown > 1500);
	}

	/** Ends the MIDlet if it still runs. */
	@After
	public void stop() {
		// Guarded because some tests have already ended the MIDlet.
		if (MIDletBridge.getCurrentMIDlet() instanceof DocXReader) {
			((DocXReader) MIDletBridge.getCurrentMIDlet()).close();
		}
	}

	/** Gets the running MIDlet's display as MicroEmulator drives it. */
	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits for a current screen of the given class and, unless null, title. */
	static Displayable waitFor(Class type, String title) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds, before failing with whatever screen
		// is current.
		for (int i = 0; i < 200; i++) {
			Displayable d = display().getCurrent();
			if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) {
				return d;
			}
			Thread.sleep(50);
		}
		fail("no " + type.getName() + " " + title + " but " + display().getCurrent());
		return null;
	}

	/** Reads a field that the object keeps to itself. */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Gets the commands added to a screen. */
	static Vector commands(Displayable d) throws Exception {
		// getCommands is not public API, so it is reached by reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	/** Gets the labels of the commands added to a screen. */
	static Vector labels(Displayable d) throws Exception {
		Vector labels = new Vector();
		for (int i = 0; i < commands(d).size(); i++) {
			labels.addElement(((Command) commands(d).elementAt(i)).getLabel());
		}
		return labels;
	}

	/** Triggers the current screen's command with the given label. */
	static void command(String label) throws Exception {
		Displayable d = display().getCurrent();
		int i = labels(d).indexOf(label);
		assertTrue("no command " + label + " in " + labels(d), i >= 0);
		// Calls the listener as a soft-key press would, with the screen as source.
		display().commandAction((Command) commands(d).elementAt(i), d);
	}

	/** Highlights an entry of the current list. */
	static List highlight(String entry) throws Exception {
		List l = (List) display().getCurrent();
		for (int i = 0; i < l.size(); i++) {
			if (l.getString(i).equals(entry)) {
				l.setSelectedIndex(i, true);
			}
		}
		// Fails here if no entry matched, since the selection is then unchanged.
		assertEquals(entry, l.getString(l.getSelectedIndex()));
		return l;
	}

	/** Selects an entry of the current list as the select key does. */
	static void select(String entry) throws Exception {
		List l = highlight(entry);
		// The list's implicit select command is taken from its selCommand field, so the MIDlet
		// sees the same command as from the select key.
		display().commandAction((Command) field(l, "selCommand"), l);
	}

	/** Gets the entries of a list. */
	static Vector entries(Displayable d) {
		List l = (List) d;
		Vector v = new Vector();
		for (int i = 0; i < l.size(); i++) {
			v.addElement(l.getString(i));
		}
		return v;
	}

	/** Opens root1/docs/ from the roots. */
	static void openDocs() throws Exception {
		select("root1/");
		waitFor(List.class, "root1/");
		select("docs/");
		waitFor(List.class, "root1/docs/");
	}

	/** Opens a.docx and waits for its first page. */
	static ReaderCanvas openDocument() throws Exception {
		openDocs();
		select("a.docx");
		return waitForPage(1);
	}

	/** Waits for the reader canvas showing the given page. */
	static ReaderCanvas waitForPage(int page) throws Exception {
		// Up to 100 polls, about five seconds, for pageNumber to reach the wanted page.
		for (int i = 0; i < 100; i++) {
			Displayable d = display().getCurrent();
			if (d instanceof ReaderCanvas && intField(d, "pageNumber") == page) {
				return (ReaderCanvas) d;
			}
			Thread.sleep(50);
		}
		fail("page " + page + " not shown but " + display().getCurrent());
		return null;
	}

	/** Reads an int field that the object keeps to itself. */
	static int intField(Object o, String name) throws Exception {
		return ((Integer) field(o, name)).intValue();
	}

	/** Presses a key on the current canvas and lets it repaint. */
	static void key(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		// The repaint is serviced before fields set while painting, such as lastVisibleLine, are
		// read.
		display().serviceRepaints();
		Thread.sleep(50);
	}

	/** Waits until the current MIDlet is no longer DocX Reader. */
	static void waitForLauncher() throws Exception {
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof DocXReader; i++) {
			Thread.sleep(50);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof DocXReader);
	}

	@Test
	public void startShowsSplashThenRoots() throws Exception {
		assertEquals("[root1/]", entries(display().getCurrent()).toString());
	}

	@Test
	public void browseListsFoldersAndDocxOnlyAndGoesUp() throws Exception {
		openDocs();
		Vector v = entries(display().getCurrent());
		// Four entries: "..", sub/, a.docx and bad.docx. The .txt file is filtered out.
		assertEquals(4, v.size());
		assertEquals("..", v.elementAt(0));
		assertTrue(v.contains("sub/") && v.contains("a.docx") && v.contains("bad.docx"));
		select("..");
		waitFor(List.class, "root1/");
		// From root1/, ".." must go back to the roots list titled "/".
		select("..");
		assertEquals("[root1/]", entries(waitFor(List.class, "/")).toString());
	}

	@Test
	public void propertiesOfFileAndFolderThenBack() throws Exception {
		openDocs();
		highlight("a.docx");
		command("Properties");
		Form f = (Form) waitFor(Form.class, "File: a.docx");
		String text = ((TextField) f.get(0)).getString();
		assertTrue(text, text.startsWith("Last Modified: ") && text.indexOf("Filesize: ") > 0 && text.endsWith("Read Access: yes"));
		command("Back");
		waitFor(List.class, "root1/docs/");
		highlight("sub/");
		command("Properties");
		f = (Form) waitFor(Form.class, "File: sub/");
		assertTrue(((TextField) f.get(0)).getString().indexOf("Size: ") > 0);
	}

	@Test
	public void openShowsAnErrorForANonZipOrTheFirstPage() throws Exception {
		final Vector crashes = new Vector();
		// Exceptions escaping any thread are collected, so a failure on bad.docx that only kills a
		// background thread still fails the test.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.addElement(e);
			}
		});
		openDocs();
		select("bad.docx");
		assertTrue(((Alert) waitFor(Alert.class, null)).getString().startsWith("Произошла ошибка при чтении свойств"));
		waitFor(List.class, "root1/docs/");
		assertEquals("[]", crashes.toString());
		select("a.docx");
		ReaderCanvas c = waitForPage(1);
		assertEquals("a.docx", field(c, "documentName"));
		assertEquals(2, intField(c, "pageCount"));
		String text = (String) field(c, "text");
		// Paragraphs are separated by a blank line, and the list paragraph gets a "- " prefix.
		assertTrue(text, text.startsWith("Привет мир\n\n- пункт\n\nдо\nпосле\n\nстрока 0"));
		// A page that ends before the file does closes with blank lines and the page-end marker.
		assertTrue(text, text.endsWith("строка 29\n\n\n\n--- Конец страницы ---"));
	}

	@Test
	public void pagesThroughByCommandsAndKeys() throws Exception {
		openDocument();
		command("PRV");
		// PRV on page 1 must not move; the pause lets any wrong page change show before the check.
		Thread.sleep(300);
		waitForPage(1);
		command("NXT");
		// The last page ends with the end-of-file marker, not the page marker.
		assertEquals("Вторая страница\n\n--- Конец файла ---", field(waitForPage(2), "text"));
		// Keys 1 and 3 page backward and forward like PRV and NXT.
		key(Canvas.KEY_NUM1);
		waitForPage(1);
		key(Canvas.KEY_NUM3);
		waitForPage(2);
		command("PRV");
		// Going back rebuilds page 1 with its page-end marker.
		assertTrue(((String) field(waitForPage(1), "text")).endsWith("--- Конец страницы ---"));
	}

	@Test
	public void scrollsOneLineAndStopsAtTheEnds() throws Exception {
		ReaderCanvas c = openDocument();
		int down = c.getKeyCode(Canvas.DOWN);
		int up = c.getKeyCode(Canvas.UP);
		// Up at the top leaves firstLine at 0.
		key(up);
		assertEquals(0, intField(c, "firstLine"));
		key(down);
		assertEquals(1, intField(c, "firstLine"));
		key(up);
		assertEquals(0, intField(c, "firstLine"));
		int lines = intField(c, "lineCount");
		// Pressing down lineCount times is more than can scroll. firstLine must stop above
		// lineCount, the last line must be visible, and the thumb must have moved.
		for (int i = 0; i < lines; i++) {
			key(down);
		}
		int last = intField(c, "firstLine");
		assertTrue(last > 1 && last < lines);
		assertEquals(lines, intField(c, "lastVisibleLine"));
		assertTrue(intField(c, "thumbOffset") > 0);
	}

	@Test
	public void zoomsInAndOut() throws Exception {
		ReaderCanvas c = openDocument();
		// Medium to large is the top step, so ZIN is removed. Two ZOU steps reach small, where ZOU
		// is removed and ZIN is back.
		command("ZIN");
		assertEquals(Font.SIZE_LARGE, ((Font) field(c, "font")).getSize());
		assertFalse(labels(c).contains("ZIN"));
		command("ZOU");
		assertEquals(Font.SIZE_MEDIUM, ((Font) field(c, "font")).getSize());
		assertTrue(labels(c).contains("ZIN"));
		command("ZOU");
		assertEquals(Font.SIZE_SMALL, ((Font) field(c, "font")).getSize());
		assertFalse(labels(c).contains("ZOU"));
	}

	@Test
	public void helpShowsShortcutsAndCloseGoesBack() throws Exception {
		ReaderCanvas c = openDocument();
		command("HLP");
		Form help = (Form) waitFor(Form.class, "Help");
		// The second help item holds the key shortcut text.
		assertTrue(((StringItem) help.get(1)).getText().indexOf("3: Next Page") >= 0);
		command("Close");
		// Close must return to the same canvas instance, not a new one.
		assertSame(c, waitFor(ReaderCanvas.class, null));
	}

	@Test
	public void closeInBrowserOrReaderEndsTheMIDlet() throws Exception {
		// Close in the browser ends the MIDlet. The test then restarts it and checks that CLS in
		// the reader ends it too.
		command("Close");
		waitForLauncher();
		start();
		openDocument();
		command("CLS");
		waitForLauncher();
	}
}
