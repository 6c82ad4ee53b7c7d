/*
 * Draws text from one image strip that holds glyphs side by side, with the strip's top pixel row
 * reserved for markers. Construction reads that row into charOffsets and picks an underline row,
 * and character codes map to glyphs from code 32 upward. drawString shifts for the anchor, saves
 * the Graphics clip, and draws each glyph by clipping to its cell and drawing the whole strip
 * offset beneath it, then restores the clip. Bold, italic and underline come from extra offset
 * draws and a line.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
  /**
   * Start column of each glyph in the strip, ascending; glyph i spans charOffsets[i] up to
   * charOffsets[i+1], so n entries describe n-1 drawable glyphs.
   */
  private int[] charOffsets = null;
  public int style;
  public int underlineOffset;
  public int lineHeight;
  public Image sheet;
  public Image image;

  private boolean clipEnabled = false;
  private int clipX;
  private int clipY;
  private int clipWidth;
  private int clipHeight;

  public static BitmapFont load(String name, int style, boolean opaqueCenters) {
    Image image;
    try {
      image = BaseMidlet.loadImage(name);
    } catch (Throwable ex) {
      ex.printStackTrace();
      throw new IllegalArgumentException("Could not locate font: " + name + " : " + ex);
    }
    return new BitmapFont(image, style, opaqueCenters);
  }

  private BitmapFont(Image sheet, int style, boolean opaqueCenters) {
    this.sheet = sheet;
    // With bigPngTransparent set, the strip is copied onto a new mutable image of the same size;
    // the pixel scans read that copy, while drawing always uses sheet.
    if (BaseMidlet.bigPngTransparent) {
      image = Image.createImage(sheet.getWidth(), sheet.getHeight());
      image.getGraphics().drawImage(sheet, 0, 0, Graphics.TOP | Graphics.LEFT);
    } else image = this.sheet;
    this.style = style;
    try {
      if (image == null)
        return;
      lineHeight = image.getHeight() - 1;
      // The top pixel row of the sheet marks where each glyph starts.
      int[] markers = new int[image.getWidth()];
      image.getRGB(markers, 0, image.getWidth(), 0, 0, image.getWidth(), 1);
      // With opaqueCenters, every column whose marker pixel is not opaque white (-1 as ARGB)
      // starts a glyph; otherwise every column whose marker matches column 0's colour does.
      if (opaqueCenters)
        collectOpaqueColumns(markers);
      else
        collectMarkerColumns(markers);
      this.underlineOffset = findBaselineRow();
    } catch (Throwable ex) {
      ex.printStackTrace();
      throw new IllegalArgumentException("Specified font is invalid: " + ex);
    }
  }

  /**
   * Counts matches first to size the array, then fills it in the same order. Column 0 always
   * matches itself, so charOffsets[0] is 0. Example: matches at columns 0, 4 and 9 give {0, 4, 9},
   * glyphs 4 and 5 pixels wide.
   */
  private void collectMarkerColumns(int[] markers) {
    int count = 0;
    int marker = markers[0];
    for (int i = 0; i < markers.length; i++)
      if (markers[i] == marker)
        count++;
    this.charOffsets = new int[count];
    int index = 0;
    for (int i = 0; i < markers.length; i++)
      if (markers[i] == marker)
        this.charOffsets[index++] = i;
  }

  private void collectOpaqueColumns(int[] markers) {
    int count = 0;
    for (int i = 0; i < markers.length; i++)
      if (markers[i] != -1)
        count++;
    this.charOffsets = new int[count];
    int index = 0;
    for (int i = 0; i < markers.length; i++)
      if (markers[i] != -1)
        this.charOffsets[index++] = i;
  }

  // Picks the row in the lower half of the glyphs with the most non-background pixels.
  private int findBaselineRow() {
    // Falls back to lineHeight when no scanned row differs from the top-left reference pixel; the
    // strict comparison keeps the earliest row on ties.
    int row = this.lineHeight;
    int width = this.image.getWidth();
    int best = 0;
    int[] pixels = new int[width];
    this.image.getRGB(pixels, 0, 1, 0, 0, 1, 1);
    int background = pixels[0];
    for (int y = this.lineHeight / 2; y < this.lineHeight; y++) {
      int differing = 0;
      this.image.getRGB(pixels, 0, width, 0, y, width, 1);
      for (int x = 0; x < width; x++) {
        if (pixels[x] != background)
          differing++;
      }
      if (differing > best) {
        best = differing;
        row = y;
      }
    }
    return row;
  }

  public final int measureText(String text) {
    int width = 0;
    for (int index = 0; index < text.length(); index++)
      width += charAdvance(text.charAt(index));
    return width;
  }

  /**
   * Code 32 maps to glyph 0. Example: 'A' (65) gives index 33 and width charOffsets[34] -
   * charOffsets[33]. Codes below 32, or at or past the last glyph, use glyph 0's width.
   */
  public final int charAdvance(char ch) {
    int index = ch - 32;
    int next = ch - 31;
    if (index < 0 || next >= this.charOffsets.length) {
      index = 0;
      next = 1;
    }
    return this.charOffsets[next] - this.charOffsets[index];
  }

  public final int getTextWidth(String text) {
    return measureText(text);
  }

  private void drawTextInternal(Graphics graphics, String text, int start, int length, int x, int y, int flags) {
    if ((flags & Graphics.RIGHT) != 0) {
      x -= measureText(text);
    } else if ((flags & Graphics.HCENTER) != 0) {
      x -= measureText(text) / 2;
    }
    if ((flags & Graphics.BOTTOM) != 0) {
      y -= this.lineHeight;
    } else if ((flags & Graphics.VCENTER) != 0) {
      y -= this.lineHeight / 2;
    }
    // The caller's clip is saved because each glyph narrows it; it is put back after the loop.
    this.clipX = graphics.getClipX();
    this.clipY = graphics.getClipY();
    this.clipWidth = graphics.getClipWidth();
    this.clipHeight = graphics.getClipHeight();
    this.clipEnabled = true;
    for (int index = 0; index < length; index++) {
      char ch = text.charAt(start + index);
      drawChar(graphics, ch, x, y, Graphics.TOP | Graphics.LEFT);
      x += charAdvance(ch);
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Places the glyph by drawing the whole strip at x - left, so column left lands at x, and at y -
   * 1 so the marker row sits above the clipped cell.
   */
  private void drawChar(Graphics graphics, char ch, int x, int y, int anchor) {
    int index = ch - 32;
    int next = ch - 31;
    if (index < 0 || next >= this.charOffsets.length) {
      ch = ' ';
      index = 0;
      next = 1;
    }
    int left = this.charOffsets[index];
    int w = this.charOffsets[next] - left;
    // Italic draws the upper half of the cell one pixel right of the lower half, each clipped to
    // the saved clip intersected with that half-cell; bold adds a copy one more pixel right in
    // each half.
    if ((this.style & Font.STYLE_ITALIC) != 0) {
      graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
      graphics.clipRect(x + 1, y, w, this.lineHeight / 2);
      graphics.drawImage(this.sheet, x - left + 1, y - 1, anchor);
      graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
      graphics.clipRect(x, y + this.lineHeight / 2, w,
        this.lineHeight / 2);
      graphics.drawImage(this.sheet, x - left, y - 1, anchor);
      if ((this.style & Font.STYLE_BOLD) != 0) {
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        graphics.clipRect(x, y, w, this.lineHeight / 2);
        graphics.drawImage(this.sheet, x - left + 2, y - 1, anchor);
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        graphics.clipRect(x, y + this.lineHeight / 2, w,
          this.lineHeight / 2);
        graphics.drawImage(this.sheet, x - left + 1, y - 1, anchor);
      }
    } else {
      
      int clipLeft, clipTop, clipW, clipH;
      if (this.clipEnabled) {
        // Intersect the glyph cell with the font's own clip rectangle.
        int cellLeft = (this.clipX < x) ? x : this.clipX;
        int cellTop = (this.clipY < y) ? y : this.clipY;
        
        int clipRight = this.clipX + this.clipWidth;
        int glyphRight = x + w;
        int rightEdge = (clipRight < glyphRight) ? clipRight : glyphRight;
        
        int clipBottom = this.clipY + this.clipHeight;
        int glyphBottom = y + this.lineHeight;
        int bottom = (clipBottom < glyphBottom) ? clipBottom : glyphBottom;
        
        // A negative extent means the cell lies outside the saved clip, so the glyph and its
        // underline are skipped.
        if (rightEdge - cellLeft < 0 || bottom - cellTop < 0)
          return;
        clipLeft = cellLeft; clipTop = cellTop; clipW = rightEdge - cellLeft;
        clipH = bottom - cellTop;
      } else {
        clipLeft = x; clipTop = y; clipW = w;
        clipH = this.lineHeight;
      } 
      graphics.setClip(clipLeft, clipTop, clipW, clipH);
      graphics.drawImage(this.sheet, x - left, y - 1, anchor);
      if ((this.style & Font.STYLE_BOLD) != 0)
        graphics.drawImage(this.sheet, x - left + 1, y - 1, anchor); 
    } 
    if ((this.style & Font.STYLE_UNDERLINED) != 0)
      graphics.drawLine(x, y + this.underlineOffset + 2, x + w, y + this.underlineOffset + 2); 
  }

  public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
    drawTextInternal(graphics, text, 0, text.length(), x, y, anchor);
  }
}
