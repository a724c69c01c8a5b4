/*
 * Draws text with a bitmap font SpriteSheet and reads UTF-8 text resources line by line. Character
 * c uses glyph frame c - 32, and every glyph advances by the width of frame 0, so selectFont must
 * load a font before drawText or wrapText runs. wrapText marks line breaks with '^', and drawText
 * splits on that mark. getString loads the string table on first use and keeps it.
 */
package app.game;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
  private static SpriteSheet font;
  private static String fontPath;
  private static String[] strings;

  // a bitmap font: one glyph frame for each character from 32 up
  public static void selectFont(String path) {
    // A font that fails to load leaves fontPath unchanged, so the same path is tried again next
    // time, and the earlier font, if any, stays in use.
    if (!path.equals(fontPath)) {
      try {
        font = new SpriteSheet(path, 0);
        fontPath = path;
      } catch (Exception ignored) {
      }
    }
  }

  // lines break at '^'
  public static void drawText(Graphics g, int x, int y, int anchor, String text) {
    int lineHeight = font.getHeight2();
    int lines = 1;
    // Counts the lines for vertical centring: "A^B" is 2 lines, so VCENTER raises y by 2 *
    // lineHeight / 2.
    for (int i = text.indexOf('^'); i != -1; i = text.indexOf('^', i + 1)) {
      ++lines;
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= lines * lineHeight / 2;
    }
    int start = 0;
    // The <= lets an empty text, or one ending in '^', still run a pass for its last empty line;
    // start = end + 1 then passes the length and the loop ends.
    while (start <= text.length()) {
      int end = text.indexOf('^', start);
      if (end == -1) {
        end = text.length();
      }
      int lineX = x;
      if ((anchor & Graphics.HCENTER) != 0) {
        // Each line is centred on its own, with width = characters * glyph width.
        lineX -= (end - start) * font.getWidth2() / 2;
      }
      for (int i = start; i < end; ++i) {
        int glyph = text.charAt(i) - 32;
        // A character below 32 or beyond the sheet is skipped, but its space still advances.
        if (glyph >= 0 && glyph < font.getFrameCount()) {
          font.drawFrame(g, glyph, lineX, y, Graphics.TOP | Graphics.LEFT, 0);
        }
        lineX += font.getWidth2();
      }
      y += lineHeight;
      start = end + 1;
    }
  }

  public static void drawStringById(Graphics g, int x, int y, int anchor, int id) {
    drawText(g, x, y, anchor, getString(id));
  }

  // one line of the string table
  public static String getString(int id) {
    if (strings == null) {
      strings = readLines("res/textos");
    }
    // An id outside the table throws ArrayIndexOutOfBoundsException.
    return strings[id];
  }

  // puts '^' where a line of the font would pass width pixels
  public static String wrapText(String text, int width) {
    // With max, a width narrower than one glyph still allows 1 character per line and never 0.
    int perLine = Math.max(1, width / font.getWidth2());
    StringBuffer out = new StringBuffer(text);
    int lineStart = 0;
    int lastSpace = -1;
    for (int i = 0; i < out.length(); ++i) {
      char c = out.charAt(i);
      if (c == '^') {
        lineStart = i + 1;
        lastSpace = -1;
      } else {
        if (c == ' ') {
          lastSpace = i;
        }
        // Once a line reaches perLine characters, its last space becomes '^'. With perLine 3, in
        // "ab cd" the space at 2 turns into '^' at i = 3, giving "ab^cd". A line with no space is
        // never broken, so it can pass width.
        if (i - lineStart >= perLine && lastSpace != -1) {
          out.setCharAt(lastSpace, '^');
          lineStart = lastSpace + 1;
          lastSpace = -1;
        }
      }
    }
    return out.toString();
  }

  // the lines of a UTF-8 text resource
  static String[] readLines(String path) {
    Vector lines = new Vector();
    try {
      InputStream in = TextRenderer.class.getResourceAsStream("/" + path);
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      StringBuffer line = new StringBuffer();
      for (int c = reader.read(); c != -1; c = reader.read()) {
        if (c == '\n') {
          lines.addElement(line.toString());
          line.setLength(0);
        } else if (c != '\r') {
          line.append((char) c);
        }
      }
      if (line.length() > 0) {
        lines.addElement(line.toString());
      }
      reader.close();
    } catch (Exception ignored) {
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
