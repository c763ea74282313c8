import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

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

	@BeforeClass
	public static void fileSystem() throws Exception {
		File home = File.createTempFile("home", "");
		home.delete();
		System.setProperty("user.home", home.getPath());
		File docs = new File(home, ".microemulator/filesystem/root1/docs");
		new File(docs, "sub").mkdirs();
		new FileOutputStream(new File(docs, "notes.txt")).close();
		FileOutputStream bad = new FileOutputStream(new File(docs, "bad.docx"));
		bad.write("not a zip".getBytes());
		bad.close();
		docx(new File(docs, "a.docx"));
	}

	/** Writes a two-page Cyrillic .docx with a list item, a break and a long first page. */
	static void docx(File file) throws Exception {
		StringBuffer body = new StringBuffer("<w:body><w:p><w:r><w:t>Привет мир</w:t></w:r></w:p>"
			+ "<w:p><w:pPr><w:pStyle w:val=\"ListParagraph\"/></w:pPr><w:r><w:t>пункт</w:t></w:r></w:p>"
			+ "<w:p><w:r><w:t>до</w:t><w:br/><w:t>после</w:t></w:r></w:p>");
		for (int i = 0; i < 30; i++) {
			body.append("<w:p><w:r><w:t>строка " + i + "</w:t></w:r></w:p>");
		}
		body.append("<w:p><w:r><w:lastRenderedPageBreak/><w:t>Вторая страница</w:t></w:r></w:p></w:body></w:document>");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("docProps/app.xml"));
		zip.write("<Properties><Pages>2</Pages></Properties>".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("word/document.xml"));
		zip.write(("<?xml version=\"1.0\"?><w:document>" + body).getBytes("UTF-8"));
		zip.close();
	}

	@Before
	public void start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "DocXReader"});
		assertTrue(waitFor(SplashCanvas.class, null) instanceof SplashCanvas);
		waitFor(List.class, "/");
	}

	@After
	public void stop() {
		if (MIDletBridge.getCurrentMIDlet() instanceof DocXReader) {
			((DocXReader) MIDletBridge.getCurrentMIDlet()).close();
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits for a current screen of the given class and, unless null, title. */
	static Displayable waitFor(Class type, String title) throws Exception {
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

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Vector commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector labels = new Vector();
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			labels.addElement(((Command) commands.elementAt(i)).getLongLabel());
		}
		return labels;
	}

	/** Triggers the current screen's command with the given (long) label. */
	static void command(String label) throws Exception {
		Displayable d = display().getCurrent();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (label.equals(c.getLongLabel())) {
				display().commandAction(c, d);
				return;
			}
		}
		fail("no command " + label + " in " + commands(d));
	}

	/** Selects an entry of the current list as the select key does. */
	static void select(String entry) throws Exception {
		List l = (List) display().getCurrent();
		for (int i = 0; i < l.size(); i++) {
			if (l.getString(i).equals(entry)) {
				l.setSelectedIndex(i, true);
			}
		}
		assertEquals(entry, l.getString(l.getSelectedIndex()));
		display().commandAction((Command) field(l, "selCommand"), l);
	}

	static Vector entries(Displayable d) {
		List l = (List) d;
		Vector v = new Vector();
		for (int i = 0; i < l.size(); i++) {
			v.addElement(l.getString(i));
		}
		return v;
	}

	@Test
	public void startShowsRoots() throws Exception {
		assertEquals("[root1/]", entries(display().getCurrent()).toString());
	}

	@Test
	public void experiment() throws Exception {
		select("root1/");
		waitFor(List.class, "root1/");
		select("docs/");
		System.out.println(entries(waitFor(List.class, "root1/docs/")));
		select("a.docx");
		ReaderCanvas c = (ReaderCanvas) waitFor(ReaderCanvas.class, null);
		Thread.sleep(500);
		System.out.println(field(c, "text") + "|" + field(c, "pageCount") + "|" + field(c, "lastVisibleLine"));
	}
}
