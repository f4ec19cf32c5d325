/*
 * Breaks a glyph-coded string into rows that fit a pixel width, then draws those rows with a
 * bitmap font. create walks the codes of a MystString and measures each glyph from the font's
 * coordinate table. It cuts a row at code 0, at code -5 or when the row overflows, then stores
 * each row's codes, background colours and pixel width. Optional zones take a band of width away
 * from rows at given y ranges. draw looks zones up again with the same row step, so passing it the
 * zones and offset used in create keeps each row placed for the width it was wrapped to. set, stik
 * and Reset rebuild the row arrays by copying or clearing.
 */
package Engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MystText {

  /**
   * Indices into each zone array: an inclusive y range, the width the zone takes from a row, which
   * side that width sits on, and a flag that create sets when the zone was too narrow for text. A
   * zone needs five entries for that flag to be written.
   */
  public static final int ZONE_FROM_IND     = 0;
  public static final int ZONE_TO_IND       = 1;
  public static final int ZONE_WIDTH_IND    = 2;
  public static final int ZONE_ALIGN_IND    = 3;
  public static final int ZONE_IS_SKIP_IND  = 4;
  public static final int ZONE_ALIGN_LEFT   = 0;
  public static final int ZONE_ALIGN_RIGHT  = 1;

  /**
   * Glyph codes of each row; codes of 900 and above name animation symbols drawn from
   * font.animSymbols.
   */
  private int[][] rowSymbols;
  //rowColors по индексу строки, по индексу символа хранит целочисленное представление цвета
  //c:=-1, если игра НЕ должна заполнять фон этого символа каким либо цветом
  private int[][] rowColors;
  /**
   * Pixel width of each row, summed from glyph widths; right and centre alignment depend on it.
   */
  private int[] rowLen;
  /**
   * Vertical advance between rows: font height plus line spacing, set at the end of create.
   */
  private int rowStep;
  /**
   * Widest row width in pixels from the last create.
   */
  private int maxLen;
  private int lineSpacing;

  public static final int ALIGN_CENTER = 0;
  public static final int ALIGN_LEFT   = 1;
  public static final int ALIGN_RIGHT  = 2;

  public int getRowsCount() {
    return rowSymbols==null?0:rowSymbols.length;
  }

  public int getRowStep() {
    return rowStep;
  }

  public int[] getRowLen() {
    return rowLen;
  }

  public int getMaxWidth() {
    return maxLen;
  }

  public int getMaxHeight( MystFont font ) {
    int c = getRowsCount();

    // Spacing counts only between rows: 3 rows of height 10 with spacing 2 give 30 + 4 = 34, and
    // zero rows give 0.
    return c * font.fontHeight + Math.max( 0, c - 1 ) * lineSpacing;
  }

  public void create( MystString text, int areaWidth, int lineSpace, MystFont font ) {
    // A maxLinesCount of -1 never equals a row count, so this overload and the other -1 one never
    // truncate.
    create( text, areaWidth, -1, ' ', lineSpace, font, null, 0 );
  }


  public void create( MystString text, int areaWidth, int maxLinesCount, char maxLinesSymb, int lineSpace, MystFont font ) {
    create( text, areaWidth, maxLinesCount, maxLinesSymb, lineSpace, font, null, 0 );
  }


  public void create( MystString text, int areaWidth, int lineSpace, MystFont font, int[][] zones, int zonesYOffset ) {
    create( text, areaWidth, -1, ' ', lineSpace, font, zones, zonesYOffset );
  }

  /**
   * Each glyph is LitsCoords[c][1] - LitsCoords[c][0] + 1 wide, and animation codes take
   * fontWidth. curLen is the width of the current row, and spaceLen the width since the latest
   * code 0, so a wrap can carry the unfinished word down. With width 30 and 6 px glyphs over a b 0
   * c d 0 e f, curLen reaches 36 at the second 0. The row becomes indices 0..4, dropping that 0
   * through spaceAdd, and e f form the last row.
   */
  public void create( MystString text, int areaWidth, int maxLinesCount, char maxLinesSymb, int lineSpace, MystFont font, int[][] zones, int zonesYOffset ) {
    maxLen = 0;

    lineSpacing = lineSpace;

    // Empty text yields zero rows and rowStep 0, so getRowsCount returns 0 and draw paints
    // nothing.
    if ( text.getValue().length <= 0 ) {
      rowSymbols = new int[ 0 ][ 0 ];
      rowColors = new int[ 0 ][ 0 ];
      rowLen = new int[ 0 ];
      rowStep = 0;
      return;
    }

    rowSymbols = null;
    rowLen = null;
    rowColors = null;

    // Inclusive start and end text indices of each row; an end one less than the start marks an
    // empty row.
    Vector rowFrom = new Vector();
    Vector rowTo = new Vector();

    int lineStart = 0; //индекс начала текущей строки
    int curLen = 0;
    int spaceLen = 0;
    int spaceAdd = 0;
    int LastSpace = 0;
    boolean wasSpace = false;
    // curY is the top of the row being filled in zone coordinates and grows by fontHeight +
    // lineSpace per row, so getZone finds the zone for each new row.
    int curY = zonesYOffset;
    int[] textValue = text.getValue();
    int[] curZone = getZone( zones, curY );
    // With no matching zone the width taken is 0, leaving the full areaWidth.
    int curWidth = areaWidth - curZone[ ZONE_WIDTH_IND ];
    boolean wasMaxLines = false;
    int textLen = text.getLength();
    for ( int i = 0; i < textLen; i++ ) {
      //Запоминаем последний пробел
      if ( textValue[ i ] == 0 ) {
        LastSpace = i;
        // spaceAdd of -1 makes a word wrap end the row just before this break code, so the code is
        // not kept at the row's end.
        spaceAdd = 0;
        if ( textValue[ i ] == 0 ) spaceAdd = -1; //пробел не входит в конец строки при переносе
        spaceLen = 0;
        wasSpace = true;
      }
      //слишком узкая зона - пропускаем её пустой строкой
      if ( curWidth != areaWidth && curWidth / font.fontWidth < 10 ) {
        // Narrow means fewer than ten glyphs of fontWidth fit: areaWidth 100 less a 30 px zone,
        // with fontWidth 8, gives 70 / 8 = 8. An empty row is emitted, y moves down, and i--
        // reprocesses the same symbol against the next zone.
        curZone[ ZONE_IS_SKIP_IND ] = 1;
        rowFrom.addElement( new Integer( lineStart ) );
        rowTo.addElement( new Integer( lineStart - 1 ) );
        // Reaching maxLinesCount stops wrapping; the rows kept so far are final, and the last
        // symbol of the last one is later swapped for maxLinesSymb.
        if ( rowFrom.size() == maxLinesCount ) {
          wasMaxLines = true;
          break;
        }

        curY += font.fontHeight + lineSpace;
        curZone = getZone( zones, curY );
        curWidth = areaWidth - curZone[ ZONE_WIDTH_IND ];
        i--;
      }
      else {
        // Code -5 forces a row end: the row stops before it, the code itself belongs to no row,
        // and the next row starts just after it.
        if ( textValue[ i ] == -5 ) {
          rowFrom.addElement( new Integer( lineStart ) );
          rowTo.addElement( new Integer( i - 1 ) );
          if ( rowFrom.size() == maxLinesCount ) {
            wasMaxLines = true;
            break;
          }

          curY += font.fontHeight + lineSpace;
          curZone = getZone( zones, curY );
          curWidth = areaWidth - curZone[ ZONE_WIDTH_IND ];
          lineStart = i + 1;
          curLen = 0;
          spaceLen = 0;
          LastSpace = i;
          spaceAdd = 0;
          wasSpace = true;
        }
        else {
          if ( textValue[ i ] >= 900 ) {
            // посчитаем ширину символа-анимации как ширину текущего шрифта
            curLen += font.fontWidth;
            spaceLen += font.fontWidth;
          }
          else {
            curLen += font.LitsCoords[ textValue[ i ] ][ 1 ] - font.LitsCoords[ textValue[ i ] ][ 0 ] + 1;
            spaceLen += font.LitsCoords[ textValue[ i ] ][ 1 ] - font.LitsCoords[ textValue[ i ] ][ 0 ] + 1;
          }

          // On an overflow after a break point, the row ends at that point, and the text since it
          // moves down with spaceLen as the new curLen. wasSpace is cleared, so a second overflow
          // before the next break point falls to the hard cut below.
          if ( curLen > curWidth && wasSpace ) {
            rowFrom.addElement( new Integer( lineStart ) );
            rowTo.addElement( new Integer( LastSpace + spaceAdd ) );
            if ( rowFrom.size() == maxLinesCount ) {
              wasMaxLines = true;
              break;
            }

            curY += font.fontHeight + lineSpace;
            curZone = getZone( zones, curY );
            curWidth = areaWidth - curZone[ ZONE_WIDTH_IND ];
            lineStart = LastSpace + 1;
            curLen = spaceLen;
            wasSpace = false;
          }
          else {
            // On an overflow with no break point in the row, the cut falls before the current
            // glyph, which opens the next row with its own width.
            if ( curLen > curWidth ) {
              rowFrom.addElement( new Integer( lineStart ) );
              rowTo.addElement( new Integer( i - 1 ) );
              if ( rowFrom.size() == maxLinesCount ) {
                wasMaxLines = true;
                break;
              }
              curY += font.fontHeight + lineSpace;
              curZone = getZone( zones, curY );
              curWidth = areaWidth - curZone[ ZONE_WIDTH_IND ];
              lineStart = i;
              spaceLen = textValue[ i ] >= 900 ? font.fontWidth : font.LitsCoords[ textValue[ i ] ][ 1 ] - font.LitsCoords[ textValue[ i ] ][ 0 ] + 1;
              curLen = spaceLen;
              wasSpace = false;
            }
          }
        }
      }
    }

    // The tail after the last cut becomes the final row unless the row limit was already reached;
    // in that case the tail is dropped and wasMaxLines makes sure the marker is placed.
    if ( maxLinesCount <= 0 || rowFrom.size() < maxLinesCount ) {
      rowFrom.addElement( new Integer( lineStart ) );
      rowTo.addElement( new Integer( textValue.length - 1 ) );
    }
    else {
      if ( maxLinesCount > 0 ) {
        wasMaxLines = true;
      }
    }

    rowSymbols = new int[ rowFrom.size() ][];
    rowColors = new int[ rowFrom.size() ][];
    rowLen = new int[ rowFrom.size() ];
    maxLen = 0;
    int rowCount = rowFrom.size();
    // Widths are recomputed from the stored codes here rather than reused from the wrapping pass.
    for ( int i = 0; i < rowCount; i++ ) {
      int from = ( ( Integer )( rowFrom.elementAt( i ) ) ).intValue();
      int to = ( ( Integer )( rowTo.elementAt( i ) ) ).intValue();
      rowSymbols[ i ] = new int[ to - from + 1 ];
      rowColors[ i ] = new int[ to - from + 1 ];
      int rowWidth = 0;
      for ( int k = from; k <= to; k++ ) {
        int symbCode = textValue[ k ];
        rowSymbols[ i ][ k - from ] = symbCode;
        rowColors[ i ][ k - from ] = text.colors[ k ];
        // On a truncated text the last code of the last row is replaced by maxLinesSymb converted
        // to a font position, while its colour stays; a maxLinesSymb of 0 turns this off.
        if ( wasMaxLines && i == rowCount - 1 && k == to && maxLinesSymb != 0 ) {
          symbCode = MystFont.charToFontPositionFix( maxLinesSymb, font );
          rowSymbols[ i ][ k - from ] = symbCode;
          rowWidth += font.LitsCoords[ symbCode ][ 1 ] - font.LitsCoords[ symbCode ][ 0 ] + 1;
        }
        else {
          if ( symbCode >= 900 ) {
            rowWidth += font.fontWidth;	//для символа-анимации берём ширину шрифта
          }
          else {
            rowWidth += font.LitsCoords[ symbCode ][ 1 ] - font.LitsCoords[ symbCode ][ 0 ] + 1;
          }
        }
      }
      rowLen[ i ] = rowWidth;
      maxLen = Math.max( maxLen, rowWidth );
    }
    rowFrom.removeAllElements();
    rowTo.removeAllElements();
    rowStep = font.fontHeight + lineSpace;
  }


  /**
   * Returns the first zone whose inclusive y range holds y; that is the caller's own array, so the
   * skip flag written to it persists. With no zones or no match it returns a new zeroed four-entry
   * array, meaning no width taken and left alignment.
   */
  private int[] getZone( int[][] zones, int y ) {
    if ( zones == null )
    {
      return new int[]{ 0, 0, 0, 0 };
    }
    int count = zones.length;
    for ( int i = 0; i < count; i++ ) {
      int[] z = zones[ i ];
      if ( y >= z[ ZONE_FROM_IND ] && y <= z[ ZONE_TO_IND ] ) {
        return z;
      }
    }
    return new int[]{ 0, 0, 0, 0 };
  }



  public boolean draw( Graphics g, int dX, int dY, int dW, int dH, int yOffset, int align, MystFont font ) {
    return draw( g, dX, dY, dW, dH, yOffset, align, font, null, 0 );
  }

  /**
   * Rows start at dY + yOffset and step by rowStep. Rows wholly above dY are skipped, and the
   * method returns at the first row reaching dY + dH. It returns true when any animation symbol
   * was drawn, and any exception ends drawing with the flag as it stood.
   */
  public boolean draw( Graphics g, int dX, int dY, int dW, int dH, int yOffset, int align, MystFont font, int[][] zones, int zonesYOffset ) {
    if ( rowSymbols == null ) return false;

    boolean res = false;
    try {
      int y = dY + yOffset;
      int rowCount = rowLen.length;
      int fontH = font.fontHeight;
      int zoneY = zonesYOffset;
      int[] curZone = getZone( zones, zoneY );
      for ( int row = 0; row < rowCount; row++ ) {
        if ( y >= dY + dH ) return res;
        if ( y + fontH >= dY ) {
          int tx = dX;
          if ( align == ALIGN_CENTER ) {
            // Centres inside the width left after the zone, shifted past a left-side zone: dW 100,
            // left zone 20 and row 30 give dX + 20 + 40 - 15 = dX + 45. An unknown align keeps tx
            // at dX.
            tx = dX + ( curZone[ ZONE_ALIGN_IND ] == ZONE_ALIGN_LEFT ? curZone[ ZONE_WIDTH_IND ] : 0 ) + ( dW - curZone[ ZONE_WIDTH_IND ] ) / 2 - rowLen[ row ] / 2;
          }
          else {
            if ( align == ALIGN_LEFT ) {
              tx = dX + ( curZone[ ZONE_ALIGN_IND ] == ZONE_ALIGN_LEFT ? curZone[ ZONE_WIDTH_IND ] : 0 );
            }
            else {
              if ( align == ALIGN_RIGHT ) {
                // Right alignment backs off only from a zone whose width sits on the right.
                tx = dX + dW - rowLen[ row ] - ( curZone[ ZONE_ALIGN_IND ] == ZONE_ALIGN_RIGHT ? curZone[ ZONE_WIDTH_IND ] : 0 );
              }
            }
          }
          int symCount = rowSymbols[ row ].length;
          for ( int sym = 0; sym < symCount; sym++ ) {
            int code = rowSymbols[ row ][ sym ];
            int width = code >= 900 ? font.fontWidth : ( font.LitsCoords[ code ][ 1 ] - font.LitsCoords[ code ][ 0 ] + 1 ); //берём ширину символа из шрифта
            // Colour -1 means no background. A coloured glyph gets a box one pixel wider than
            // itself, and the first glyph of a row gets one more pixel on the left.
            if ( rowColors[ row ][ sym ] > -1 ) {
              byte extra = ( byte ) ( sym == 0 ? 1 : 0 );
              g.setColor( rowColors[ row ][ sym ] );
              g.fillRect( tx - extra, y, width + 1 + extra, fontH );
            }
            else {
              // An uncoloured glyph just before a coloured one paints its own last column in the
              // next colour, so the coloured run starts without a gap.
              if ( sym <= symCount - 2 && rowColors[ row ][ sym + 1 ] > -1 ) {
                g.setColor( rowColors[ row ][ sym + 1 ] );
                g.fillRect( tx + width - 1, y, 1, fontH );
              }
            }

            if ( code >= 900 ) {
              // несколько обходной путь: нарисуем анимацию и запомним, что она нарисовалась
              res = true;
              font.animSymbols[ code - 900 ].draw( g, tx, y );
            }
            else {
              // Entry 2 of LitsCoords gives the glyph's y in the font image, offset by the font's
              // rx, ry origin.
              g.drawRegion(
                font.src,
                font.rx + font.LitsCoords[ code ][ 0 ],
                font.ry + font.LitsCoords[ code ][ 2 ],
                width,
                fontH, 0, tx, y, 0 );
            }
            tx += width;
          }
        }
        y += rowStep;
        // zoneY moves with y, so each row gets the zone for its own slot.
        zoneY += rowStep;
        curZone = getZone( zones, zoneY );
      }
    } catch( Exception e ) {
    }
    return res;
  }


  /**
   * Deep-copies rowStep and the row arrays of another text; maxLen and lineSpacing are not copied.
   */
  public void set( MystText set )
  {
    this.rowStep = set.rowStep;

    rowLen = null;
    rowSymbols = null;
    rowColors = null;

    rowLen = new int[ set.rowLen.length ];
    rowSymbols = new int[ set.rowSymbols.length ][];
    rowColors = new int[ set.rowColors.length ][];
    for ( int i = 0; i < rowLen.length; i++ )
    {
      rowSymbols[ i ] = new int[ set.rowSymbols[ i ].length ];
      rowColors[ i ] = new int[ set.rowColors[ i ].length ];
      rowLen[ i ] = set.rowLen[ i ];
      for ( int j = 0; j < rowSymbols[ i ].length; j++ )
      {
        rowSymbols[ i ][ j ] = set.rowSymbols[ i ][ j ];
        rowColors[ i ][ j ] = set.rowColors[ i ][ j ];
      }
    }
  }


  /**
   * Builds this text from the rows of set1 followed by the rows of set2, deep-copied, and uses
   * set1's rowStep; maxLen and lineSpacing are not changed.
   */
  public void stik( MystText set1, MystText set2 )
  {
    this.rowStep = set1.rowStep;

    rowLen = null;
    rowSymbols = null;
    rowColors = null;

    rowLen = new int[ set1.rowLen.length + set2.rowLen.length ];
    rowSymbols = new int[ set1.rowSymbols.length + set2.rowSymbols.length ][];
    rowColors = new int[ set1.rowColors.length + set2.rowColors.length ][];

    for ( int i = 0; i < set1.rowLen.length; i++ )
    {
      rowSymbols[ i ] = new int[ set1.rowSymbols[ i ].length ];
      rowColors[ i ] = new int[ set1.rowColors[ i ].length ];
      rowLen[ i ] = set1.rowLen[ i ];
      for ( int j = 0; j < rowSymbols[ i ].length; j++ )
      {
        rowSymbols[ i ][ j ] = set1.rowSymbols[ i ][ j ];
        rowColors[ i ][ j ] = set1.rowColors[ i ][ j ];
      }
    }

    for ( int i = set1.rowLen.length; i < rowLen.length; i++ )
    {
      rowSymbols[ i ] = new int[ set2.rowSymbols[ i - set1.rowLen.length ].length ];
      rowColors[ i ] = new int[ set2.rowColors[ i - set1.rowLen.length ].length ];
      rowLen[ i ] = set2.rowLen[ i - set1.rowLen.length ];
      for ( int j = 0; j < rowSymbols[ i ].length; j++ )
      {
        rowSymbols[ i ][ j ] = set2.rowSymbols[ i - set1.rowLen.length ][ j ];
        rowColors[ i ][ j ] = set2.rowColors[ i - set1.rowLen.length ][ j ];
      }
    }
  }


  /**
   * Empties the rows; rowStep becomes 1 rather than the 0 that an empty create sets.
   */
  public void Reset()
  {
    rowStep = 1;

    rowLen = null;
    rowSymbols = null;
    rowColors = null;

    rowLen = new int[ 0 ];
    rowSymbols = new int[ 0 ][ 0 ];
    rowColors = new int[ 0 ][ 0 ];
  }

}
