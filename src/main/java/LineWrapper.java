/*
 * Splits text into lines no wider than maxWidth in the given font, one line per call to nextLine,
 * breaking at whitespace or at '\n'.
 */
import javax.microedition.lcdui.Font;

public final class LineWrapper {
	private Font font;

    private int maxWidth;

    private String text;

    /**
     * Scan position; each call advances it past the line it returns.
     */
    private int pos;

	public LineWrapper(Font font, String text, int maxWidth) {
		this.font = font;
		this.text = text;
		this.maxWidth = maxWidth;
	}

	// Возвращает позицию начала следующей строки или -1, если текст закончился
	public final int nextLine() {
		int pointer = pos;
		
        int len = text.length();

        if (pos >= len) {
            return -1;
		}

		int start = pos;

        while (true) {
            // Skips over one word, which is a run of chars above space.
            if (pointer < len && text.charAt(pointer) > ' ') {
                pointer++;

                continue;
            }

			int width = font.stringWidth(text.substring(start, pointer));

            // A first word wider than the line is cut back one char at a time until it fits.
            if (pos == start && width > maxWidth) {
                pointer--;

                while (font.stringWidth(text.substring(start, pointer)) > maxWidth) {
                    pointer--;
				}

                pos = pointer;

                break;
            }

            if (width <= maxWidth) {
                pos = pointer;
			}

            if (width > maxWidth)
                break;

            if (pointer >= len)
                break;

            if (text.charAt(pointer) == '\n')
                break;
            
			pointer++;
        }

        // Steps over the separator that ended the line, unless the text has ended.
        if (pos >= len)
            return pos;
		else
            return ++pos;
    }
}
