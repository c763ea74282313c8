package app.core.archive.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Reads the parts of a zip package, such as a .docx file, one after another. */
public final class ZipPartReader {

	/** The stream that inflates the package's parts. */
	private ZipInputStream zip;

	/**
	 * Creates a ZipPartReader.
	 * 
	 * @param is The stream of the zip package.
	 */
	public ZipPartReader(InputStream is) {
		this.zip = new ZipInputStream(is);
	}

	/**
	 * Moves to the next part of the package.
	 * 
	 * @return The next part, or <code>null</code> after the last.
	 * @throws IOException When the package can't be read.
	 */
	public ZipPartEntry nextEntry() throws IOException {
		// getNextEntry closes the current part first, so any of its bytes not yet read are passed
		// over.
		ZipEntry entry = this.zip.getNextEntry();
		return (entry == null) ? null : new ZipPartEntry(entry.getName());
	}

	/**
	 * Reads the current part's uncompressed bytes, filling <code>b</code> up
	 * to <code>len</code> unless the part ends first.
	 * 
	 * @param b The buffer to read into.
	 * @param off The buffer's offset to start at.
	 * @param len The count of bytes to read.
	 * @return The count of bytes read, or -1 at the part's end.
	 * @throws IOException When the part can't be read.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int total = 0;
		// ZipInputStream.read may return fewer bytes than asked, so this loops until len is
		// reached or the part ends. Callers then get full blocks.
		while (total < len) {
			int count = this.zip.read(b, off + total, len - total);
			if (count < 0) {
				// A short last block returns its count; -1 comes only on the next call. A
				// 2500-byte part read in blocks of 1024 gives 1024, 1024, 452, then -1.
				return (total == 0) ? -1 : total;
			}
			total += count;
		}
		// With len 0 the loop never runs and 0 is returned, not -1.
		return total;
	}

	/**
	 * Skips uncompressed bytes of the current part.
	 * 
	 * @param n The count of bytes to skip.
	 * @throws IOException When the part can't be read.
	 */
	public void skip(long n) throws IOException {
		// The count actually skipped is not returned, and skipping stops at the part's end.
		this.zip.skip(n);
	}

	/**
	 * Closes the package.
	 * 
	 * @throws IOException When the package can't be closed.
	 */
	public void close() throws IOException {
		this.zip.close();
	}
}
