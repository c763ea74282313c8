/*
 * Pages through a Word .docx file one rendered page at a time, handing each page's text to a
 * ReaderCanvas. The page count comes from the file's properties part. Each page is then parsed by
 * streaming word/document.xml from a saved byte position up to the next rendered page break. The
 * parser state at that break is stored in pageInfos, which is what lets the following page resume.
 * Pages can therefore only be reached in order, because the entry for page n+1 exists only after
 * page n has been loaded.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import app.core.archive.zip.ZipPartEntry;
import app.core.archive.zip.ZipPartReader;

public final class DocxPageReader {
	private DocXReader reader;
	private FileConnection connection;
	private ReaderCanvas view;
	private String path;
	private String fileName;
	private int pageCount;
	private int currentPage;
	/**
	 * One resume state per page: byte offset into word/document.xml, the stack of open elements,
	 * and the paragraph and list flags. Entry n is written while page n is being loaded.
	 */
	private PageInfo[] pageInfos;
	/**
	 * Set once the document's closing tag has been parsed, so that nextPage stops loading further
	 * pages.
	 */
	private boolean atEnd;

	public DocxPageReader(DocXReader reader, String path) {
		this.reader = reader;
		this.path = path;
		currentPage = 1;
		atEnd = false;

		try {
			connection = (FileConnection)Connector.open("file://localhost/" + this.path);
			
			if (connection.exists()) {
				fileName = connection.getName();
				
				readPageCount();
				
				if (pageCount == 0) {
					return;
				}
				
				pageInfos = new PageInfo[pageCount];
				
				// Page 1 starts at offset 0 with nothing open, and with skipBreak true so the
				// first paragraph does not add a leading blank line.
				pageInfos[currentPage - 1] = new PageInfo(0, "", true, 0, 0);
				
				view = new ReaderCanvas(reader, this);
				
				loadPage(currentPage);
			}
			else {
				// This marker message is what the catch block below tests to pick the "file not
				// found" text.
				throw new IOException("FileNotFound");
			}
		} catch (IOException e) {
			if (e.getMessage().equals("FileNotFound")) {
				reader.showMessage("Файл не существует.\nВыберите другой файл и повторите попытку.", 3000, null);
			}
			else {
				reader.showMessage("Произошла ошибка при чтении первой страницы файла:\n" + e.getMessage(), 3000, null);
			}
		}
	}
	
	/**
	 * Clamped to pageCount, so on the last known page this reloads the same page.
	 */
	public final void nextPage() {
		if (!atEnd) {
			currentPage = Math.min(currentPage + 1, pageCount);

			loadPage(currentPage);
		}
	}

	/**
	 * Going back clears atEnd so forward paging works again; those pages already have stored
	 * resume states.
	 */
	public final void previousPage() {
		atEnd = false;
		
		currentPage = Math.max(currentPage - 1, 1);
		
		loadPage(currentPage);
	}

	/**
	 * Reads word/document.xml in 1024-byte chunks, starting at the stored offset. Each pass
	 * appends the following chunk to the buffer so that a tag crossing the boundary can still be
	 * found, but only tags that start inside the current chunk (before amount) are handled there.
	 */
	private void loadPage(int pageNumber) {
		try {
			InputStream is = connection.openInputStream();

			ZipPartReader docxZip;
			ZipPartEntry docxElement;
			byte[] chunk;

			docxZip = new ZipPartReader(is);

			while ((docxElement = docxZip.nextEntry()) != null) {
				if (docxElement.getName().equalsIgnoreCase("word/document.xml")) {
					break;
				}
			}

			if (!docxElement.getName().equalsIgnoreCase("word/document.xml")) {
				throw new Exception("Это не правильный файл Word.");
			}

			
			String buffer = null;
			
			String pageText = "";
			
			chunk = new byte[1024];
			
			int amount = 0;
			
			int readed = 0;
			
			int start = 0;
			
			int tagStart = 0;
			
			int listLevel = 0;
		
			String partialTag = "";

			boolean skipBreak = pageInfos[pageNumber - 1].isSkipBreak();
			
			int listMarkPending = pageInfos[pageNumber - 1].getListMarkPending();
			
			int listFlag = pageInfos[pageNumber - 1].getListFlag();
			
			long position = pageInfos[pageNumber - 1].getPosition();
			
			String openTags = pageInfos[pageNumber - 1].getOpenTags();
			
			docxZip.skip(position);
			
			readed = docxZip.read(chunk, 0, chunk.length);

			// ISO-8859-1 maps every byte to one char, so buffer indexes equal byte offsets and
			// UTF-8 text passes through unchanged as one char per byte.
			buffer = new String(chunk, 0, readed, "ISO-8859-1");
			
			while (readed > 0) {
				amount = readed;
				
				readed = docxZip.read(chunk, 0, chunk.length);

				String tempBuffer = "";
				
				if (readed >= 0) {
					tempBuffer = new String(chunk, 0, readed, "ISO-8859-1");

					buffer = buffer.concat(tempBuffer);
				}

				// A tag name cut off at the end of the last chunk continues at index 0 of this
				// buffer.
				if (partialTag != "") {
					tagStart = 0;
				}
				else {
					tagStart = buffer.indexOf("<", 0);
				}
				
				while ((tagStart >= 0) && (tagStart < amount)) {
					int tagEnd = buffer.indexOf(">", tagStart);

					// Имя тега обрывается на границе блока - дочитываем его в следующем блоке
					if ((buffer.indexOf(" ", tagStart) == -1) && (tagEnd == -1)) {
						// There is neither a space nor a '>' after the '<', so the name fragment
						// is kept and joined with the rest in the next pass.
						partialTag += buffer.substring(tagStart + 1, amount + 1);

						break;
					}
					
					int nameEnd;
					
					// The name ends at whichever of space or '>' comes first, or at the one that
					// exists; for <w:p w:rsidR="1"> this gives "w:p".
					if ((buffer.indexOf(" ", tagStart) != -1) && (tagEnd != -1)) {
						nameEnd = Math.min(buffer.indexOf(" ", tagStart), tagEnd);
					}
					else {
						nameEnd = Math.max(buffer.indexOf(" ", tagStart), tagEnd);
					}
					
					int nextSearch = nameEnd;

					String tag = partialTag + buffer.substring(tagStart + 1, nameEnd);
					
					partialTag = "";

					// Самозакрывающиеся теги пропускаем, кроме обрабатываемых ниже
					if ((tagEnd > 0) && !tag.equals("w:br/") && !tag.equals("w:lastRenderedPageBreak/") && !tag.equals("w:pStyle") && !tag.equals("w:ilvl") && buffer.substring(tagEnd - 1, tagEnd).equals("/")) {
						tagStart = buffer.indexOf("<", nextSearch);

						continue;
					}
					
					if (tag.equals("w:p")) {
						openTags = openTags.concat("p");
						
						if (listFlag > 0) {
							listFlag = listFlag - 1;
						}
						
						// Each paragraph opens with a blank line, except directly after the page
						// start or a resumed mid-paragraph position.
						if (!skipBreak) {
							pageText = pageText.concat("\n\n");
						}
						else {
							skipBreak = false;
						}
					}
					else if (tag.equals("/w:p")) {
						openTags = openTags.substring(0, openTags.length() - 1);
					}
					else if (tag.equals("w:pStyle")) {
						if (tagEnd > 0) {
							int startVal = buffer.indexOf("w:val=\"", nameEnd) + 7;
							int endVal = buffer.indexOf("\"", startVal + 1);

							String val = buffer.substring(startVal, endVal);
							
							if (val.equals("ListParagraph")) {
								listMarkPending = 1;
								
								// A previous list item leaves listFlag at 1 after this <w:p>
								// decremented it, so one of the two newlines it added is dropped
								// and consecutive items sit on adjacent lines.
								if (listFlag > 0) {
									pageText = pageText.substring(0, pageText.length() - 1);
								}
								
								listFlag = 2;
							}
						}
					}
					else if (tag.equals("w:ilvl")) {
						if (tagEnd > 0) {
							int startVal = buffer.indexOf("w:val=\"", nameEnd) + 7;
							int endVal = buffer.indexOf("\"", startVal + 1);

							listLevel = Integer.parseInt(buffer.substring(startVal, endVal));
						}
						else {
							listLevel = 0;
						}
					}
					else if (tag.equals("w:r")) {
						openTags = openTags.concat("r");
					}
					else if (tag.equals("/w:r")) {
						openTags = openTags.substring(0, openTags.length() - 1);
					}
					else if (tag.equals("w:br") || tag.equals("w:br/")) {
						pageText = pageText.concat("\n");
					}
					else if (tag.equals("w:t")) {
						openTags = openTags.concat("t");
						
						// When the '>' lies inside this chunk, the text runs up to "</w:t" if that
						// is in the chunk as well; otherwise text up to the chunk end is taken and
						// 't' stays open.
						if (tagEnd < amount) {
							// Покамест остались без внимания:
							// <w:rFonts w:ascii="Arial" w:hAnsi="Arial"/><w:color w:val="003366"/><w:sz w:val="36"/>
							
							int textStart = tagEnd + 1;
							
							int end = buffer.indexOf("</w:t", textStart);
							
							if ((end < amount) && (end != -1)) {
								// Skips past the closing tag so it is not handled again as "/w:t".
								nextSearch = end + 5;
								
								openTags = openTags.substring(0, openTags.length() - 1);
							}
							else {
								end = amount;
							}

							String listMark = "";
							
							if (listMarkPending == 1) {
								listMarkPending = 0;
								
								listMark = "-";
								
								// The mark is one dash plus one per w:ilvl level, so level 1 gives
								// "-- ".
								for (int i = 0; i < listLevel; i++) {
									listMark = listMark.concat("-");
								}

								listMark = listMark.concat(" ");
							}
							
							pageText = pageText.concat(listMark + buffer.substring(textStart, end));
							
							start = 0;
						}
						else {
							// The '>' falls in the next chunk, so start holds its offset there.
							start = tagEnd - amount;
						}
					}
					else if (tag.equals("/w:t")) {
						openTags = openTags.substring(0, openTags.length() - 1);
						
						int end = tagStart;
						
						// Finishes a text run split across chunks: the buffer now begins with the
						// rest of that text, from start to the closing tag.
						if (end >= start) {
							pageText = pageText.concat(buffer.substring(start, end));
						}
					}
					else if (tag.equals("w:lastRenderedPageBreak") || tag.equals("w:lastRenderedPageBreak/")) {
						// The page ends here. amount becomes the tag's end, so position below
						// advances exactly to it, and readed = -1 ends the outer loop.
						amount = tagEnd;
						tempBuffer = null;
						readed = -1;
						
						pageText = pageText.concat(new String("\n\n--- Конец страницы ---".getBytes("UTF-8"), "ISO-8859-1"));
						
						// A break found on the last counted page means the document has more pages
						// than its properties reported, so room for one more is added.
						if (pageNumber == pageCount) {
							addPageToInfoArray();
						}
						
						break;
					}
					else if (tag.equals("/w:document")) {
						amount = tagEnd;
						tempBuffer = null;
						readed = -1;
						
						atEnd = true;
						
						// The real end is known now, which corrects a page count taken from the
						// properties that was too high.
						pageCount = pageNumber;
						
						pageText = pageText.concat(new String("\n\n--- Конец файла ---".getBytes("UTF-8"), "ISO-8859-1"));
						
						break;
					}
					
					tagStart = buffer.indexOf("<", nextSearch);
				}
				
				// position follows buffer index 0. It moves by the length of the chunk just
				// handled, or only up to the break tag.
				position = position + amount;

				buffer = tempBuffer;
			}
			
			docxZip.close();
			is.close();
			
			if (pageNumber < pageCount) {
				// If the page ended outside an open paragraph (or a run inside one), the next
				// page's first paragraph must not add a blank line.
				if (!openTags.endsWith("p") && !openTags.endsWith("pr")) {
					skipBreak = true;
				}

				pageInfos[pageNumber] = new PageInfo(position, openTags, skipBreak, listMarkPending, listFlag);
			}

			view.showDocument(fileName, pageText, pageNumber, pageCount);
		} catch (Exception e) {
			reader.showMessage("Произошла ошибка при чтении страниц в файле:\n" + e.getMessage(), 3000, null);
		}
	}
	
	/**
	 * Takes the number between <Pages> and the next "</" within the first 4096 bytes of
	 * docProps/app.xml. On failure a message is shown and pageCount stays 0, which makes the
	 * constructor stop before a view is created.
	 */
	private void readPageCount() {
		try {
			InputStream is = connection.openInputStream();

			ZipPartReader docxZip;
			ZipPartEntry docxElement;
			byte[] chunk;

			docxZip = new ZipPartReader(is);

			while ((docxElement = docxZip.nextEntry()) != null) {
				if (docxElement.getName().equalsIgnoreCase("docProps/app.xml")) {
					break;
				}
			}

			if (!docxElement.getName().equalsIgnoreCase("docProps/app.xml")) {
				throw new Exception("Это не правильный файл Word.");
			}

			chunk = new byte[4096];
			
			int readed = 0;

			readed = docxZip.read(chunk, 0, chunk.length);

			String buffer = new String(chunk, 0, readed);

			int startTag = buffer.indexOf("<Pages>", 0);
			int startVal = startTag + 7;			
			int endVal = buffer.indexOf("</", startVal);
			
			String val = buffer.substring(startVal, endVal);
			
			pageCount = Integer.parseInt(val);

			is.close();
			docxZip.close();
		}
		catch (Exception e) {
			reader.showMessage("Произошла ошибка при чтении свойств:\n" + e.getMessage(), 3000, null);
		}
	}
	
	/**
	 * Grows pageInfos by one slot and raises pageCount. loadPage then sees pageNumber < pageCount
	 * and fills the new slot with the next page's state.
	 */
	private void addPageToInfoArray() {
		PageInfo[] pageInfosTemp = new PageInfo[pageCount + 1];
		
		// Копируем существующие данные
		for (int i = 0; i < pageCount; i++) {
			pageInfosTemp[i] = pageInfos[i];
		}
		
		// Заменяем массив на новый с добавленной страницей
		pageCount++;

		pageInfos = pageInfosTemp;
	}
}
