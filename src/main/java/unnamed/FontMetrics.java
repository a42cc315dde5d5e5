// The one UI font and the two sizes taken from it: the line pitch and the width of one full-width
// (CJK) glyph. GameCanvas implements this interface, so the names are also used unqualified.
package unnamed;

import javax.microedition.lcdui.Font;

public interface FontMetrics {

    /** The font every text helper draws with. */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** Height of one text line. */
    int lineHeight = font.getHeight();

    /** Width of one full-width glyph; callers subtract it from a box width to get the wrap width. */
    int charWidth = font.stringWidth("\u8fdb");
}
