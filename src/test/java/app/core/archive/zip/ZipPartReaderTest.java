/*
 * Checks ZipPartReader on an in-memory zip with one 2500-byte random entry and one empty entry:
 * full-block reads, skipping, -1 at a part's end, and null after the last part.
 */
package app.core.archive.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/** The reads that the page parser rests on: full blocks, -1 at a part's end, skip. */
public class ZipPartReaderTest {

	@Test
	public void readsFullBlocksSkipsAndEndsEachPart() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("word/document.xml"));
		byte[] data = new byte[2500];
		new Random(1).nextBytes(data);
		zip.write(data);
		zip.putNextEntry(new ZipEntry("docProps/app.xml"));
		// The empty second entry checks that nextEntry moves on after the first part is used up.
		zip.close();
		ZipPartReader reader = new ZipPartReader(new ByteArrayInputStream(bytes.toByteArray()));
		byte[] b = new byte[1024];
		assertEquals("word/document.xml", reader.nextEntry().getName());
		assertEquals(1024, reader.read(b, 0, 1024));
		reader.skip(1000);
		// After 1024 read and 1000 skipped, 2024 of 2500 bytes are gone, so 476 remain, starting
		// at data[2024].
		assertEquals(476, reader.read(b, 0, 1024));
		assertEquals(data[2024], b[0]);
		// A read after the part's end gives -1, not 0.
		assertEquals(-1, reader.read(b, 0, 1024));
		assertEquals("docProps/app.xml", reader.nextEntry().getName());
		assertNull(reader.nextEntry());
		reader.close();
	}
}
