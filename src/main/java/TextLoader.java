import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

/**
 * Text tables and their drawing. A table is a UTF-8 file with one entry a line; an entry is kept
 * as the shorts of its characters.
 */
public class TextLoader {
    /** The lines of the last wrapText, for countLines. */
    short[][] wrapped = new short[0][];

    public short[][] load(String path) {
        // If reading fails, text stays empty and the table has no entries.
        String text = "";
        try {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            // The whole file is decoded at once so multibyte UTF-8 characters are never split.
            text = new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Entries are counted by newlines, so a last line without a trailing newline is dropped:
        // "a\nb" gives just "a". A "\r\n" file keeps the '\r' at the end of each entry.
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        short[][] entries = new short[count][];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('\n', start);
            entries[i] = new short[end - start];
            for (int j = start; j < end; j++) {
                // Characters are stored as shorts and cast back to char when drawn; values above
                // 0x7FFF become negative in between and are restored unchanged.
                entries[i][j - start] = (short) text.charAt(j);
            }
            start = end + 1;
        }
        return entries;
    }

    /**
     * Draws one entry at x, y: anchor 0 puts x at its left, 2 at its centre. Style 1 outlines the
     * text in black; size 1 uses the large font.
     */
    public void drawSprite(short[] text, int x, int y, int anchor, int style, int size, int color) {
        Font font = size == 1 ? GameData.largeFont : GameData.smallFont;
        String s = toString(text);
        if (anchor == 2) {
            // Centring moves x left by half the string's width in the chosen font.
            x -= font.stringWidth(s) / 2;
        }
        GameView.graphics.setClip(0, 0, 320, 240);
        GameView.graphics.setFont(font);
        // The outline is the text drawn in black one pixel off in four directions, with the colour
        // drawn on top.
        if (style == 1) {
            GameView.graphics.setColor(0);
            GameView.graphics.drawString(s, x - 1, y, 0);
            GameView.graphics.drawString(s, x + 1, y, 0);
            GameView.graphics.drawString(s, x, y - 1, 0);
            GameView.graphics.drawString(s, x, y + 1, 0);
        }
        GameView.graphics.setColor(color);
        GameView.graphics.drawString(s, x, y, 0);
    }

    /**
     * Draws count lines of a wrapped text from line first on, 16 px apart.
     */
    public void drawTextBlock(short[][] lines, int count, int first, int x, int y, int anchor, int style, int size, int color) {
        // Stops at the end of lines, so count may ask for more lines than remain.
        for (int i = 0; i < count && first + i < lines.length; i++) {
            drawSprite(lines[first + i], x, y + i * 16, anchor, style, size, color);
        }
    }

    /**
     * Breaks an entry into lines no wider than width in the small font.
     */
    public short[][] wrapText(short[] text, int width) {
        // Each index from 0 to text.length ends at most one line, so text.length + 1 slots are
        // always enough.
        short[][] lines = new short[text.length + 1][];
        int count = 0;
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i <= text.length; i++) {
            int w = i < text.length ? GameData.smallFont.charWidth((char) text[i]) : 0;
            // Breaks fall between any two characters, not only at spaces. The character that
            // overflows starts the next line; one wider than width first ends an empty line. Empty
            // text gives one empty line.
            if (i == text.length || lineWidth + w > width) {
                lines[count] = new short[i - start];
                System.arraycopy(text, start, lines[count++], 0, i - start);
                start = i;
                // The width of the character that started the new line is carried over.
                lineWidth = w;
            } else {
                lineWidth += w;
            }
        }
        // Kept for countLines, which reads only the most recent wrap.
        wrapped = new short[count][];
        System.arraycopy(lines, 0, wrapped, 0, count);
        return wrapped;
    }

    /** How many lines of the last wrapped text fit in height, 16 px a line. */
    public int countLines(int height) {
        // A 50 px height fits 3 lines, fewer if the wrap had fewer.
        return Math.min(wrapped.length, height / 16);
    }

    private static String toString(short[] text) {
        char[] chars = new char[text.length];
        for (int i = 0; i < text.length; i++) {
            chars[i] = (char) text[i];
        }
        return new String(chars);
    }
}
