package app.core.archive.zip;

/** A part of a zip package, as named in the package. */
public final class ZipPartEntry {

	/** The part's name as stored, such as "word/document.xml". */
	private String name;

	/**
	 * Creates a ZipPartEntry.
	 * 
	 * @param name The part's name as stored.
	 */
	ZipPartEntry(String name) {
		// Kept exactly as stored in the package, with no change of case or separators.
		this.name = name;
	}

	/**
	 * Gets the part's name.
	 * 
	 * @return The part's name as stored.
	 */
	public String getName() {
		return this.name;
	}
}
