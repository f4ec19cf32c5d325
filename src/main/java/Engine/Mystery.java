/*
 * Static helpers shared across the engine: a bias-free random integer, per-frame timing with a
 * once-a-second frame counter, an off-screen image buffer sized to the screen, and string
 * utilities. The string utilities cover fixed-point numbers, placeholder substitution, padding and
 * percent-encoding. The timing fields are shared state: each InitFPS call updates FrameTimeI,
 * currentTimeMillis and FPS, and normalizeFPS, called after it, clamps the frame time.
 */
package Engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mystery {
  /**
   * Gives a uniform value in 0..n-1 for n > 0. bits is a non-negative 31-bit value; when it falls
   * in the last partial block of n, bits - val + (n - 1) passes Integer.MAX_VALUE and wraps
   * negative, so the draw is retried to avoid modulo bias. An n of 0 throws ArithmeticException.
   */
  public static int RandInt( int n ) {
    int bits, val;
    do {
      bits = ( rnd.nextInt() >>> 1 );
      val = bits % n;
    } while ( bits - val + ( n - 1 ) < 0 );
    return val;
  }

  public static void normalizeFPS() {
    if ( FrameTimeI > 250 ) {
      //Если кадр был более двухсот пятидесяти милисекунд - считаем, что это прошла пауза
      //в самой игре и используем значение в 250 милисекунд
      FrameTimeI = 250;
    }
  }

  public static void InitFPS() {
    long tick = System.currentTimeMillis();
    // A clock that seems to step back is held at the last frame time, so FrameTimeI is never
    // negative.
    if ( tick < LastFrameTime ) tick = LastFrameTime;

    //разность с предыдущим моментом времени
    FrameTimeI = tick - LastFrameTime;

    currentTimeMillis = tick;
    LastFrameTime = tick;
    // Calls within the same millisecond return here and are not counted as frames.
    if( FrameTimeI == 0 ) return;

    if ( LastFrameTime - LastSecTime >= 1000 ) {
      //если прошла 1 секунда с момента последнего замера
      //для вычисления fps

      FPS = AcumFPS; 			//фиксирование fps
      AcumFPS = 0;            //сброс fps
      LastSecTime = LastFrameTime; //запоминание времени
    }

    AcumFPS++;	//увеличиваем счётчик кадров на 1
  }

  public static Random rnd = new Random();
  public static int FPS = 0, AcumFPS = 0;
  /**
   * Start of the current one-second counting window.
   */
  public static long LastSecTime = System.currentTimeMillis();
  private static long LastFrameTime = LastSecTime;
  /**
   * Milliseconds between the last two InitFPS calls; 100 until the first call.
   */
  public static long FrameTimeI = 100;
  public static long currentTimeMillis;

  /**
   * The off-screen frame is created by initDoubleBuffer, which drawBuffer needs first;
   * initDoubleBufferLow only records the size.
   */
  public static Image BuffImage;
  public static Graphics GBuffer;

  public static int scrWidth = 128;
  public static int scrHeight = 128;

  public static void initDoubleBufferLow( int width, int height ) {
    scrWidth = width;
    scrHeight = height;
  }

  public static void initDoubleBuffer( int width, int height ) {
    scrWidth = width;
    scrHeight = height;

    BuffImage = Image.createImage( width, height );
    GBuffer = BuffImage.getGraphics();

    GBuffer.setColor( 0x040404 );
    GBuffer.fillRect( 0, 0, width, height );
    GBuffer.setClip( 0, 0, width, height );
  }

  public static void drawBuffer( Graphics g ) {
    g.drawImage( BuffImage, 0, 0, 0 );
  }

  /**
   * val must be non-null; null array elements simply compare unequal.
   */
  public static boolean isContainsStringInArray( String[] arr, String val ) {
    for ( int i = 0; i < arr.length; i++ ) {
      String el = arr[ i ];
      if ( val.equals( el ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Wraps into 0..rangeLen-1 for a positive rangeLen: -3 with 5 gives -3, then 2.
   */
  public static int fixValToRange( int val, int rangeLen ) {
    val %= rangeLen;
    if ( val < 0 ) {
      val += rangeLen;
    }
    return val;
  }

  public static String[] cloneArray( String[] arr ) {
    String[] res = new String[ arr.length ];
    int len = arr.length;
    for ( int i = 0; i < len; i++ ) {
      res[ i ] = arr[ i ];
    }
    return res;
  }

  /**
   * Shallow copy: the new Vector holds the same element objects, and null gives null.
   */
  public static Vector cloneVector( Vector val ) {
    if ( val == null ) {
      return null;
    }
    Vector res = new Vector();
    Enumeration enu = val.elements();
    while ( enu.hasMoreElements() ) {
      res.addElement( enu.nextElement() );
    }
    return res;
  }

  public static Vector vectorFromArray( String[] arr ) {
    Vector v = new Vector();
    for ( int i = 0; i < arr.length; i++ ) {
      v.addElement( arr[ i ] );
    }
    return v;
  }

  /**
   * Splits on '|' and keeps empty pieces: "a||b" gives a, empty, b, and "a|" gives a and an empty
   * last piece.
   */
  public static Vector vectorFromString( String s ) {
    if ( s.length() == 0 ) {
      return new Vector();
    }

    Vector v = new Vector();
    int start = 0;
    int i;
    while ( true ) {
      i = s.indexOf( '|', start );
      if ( i == -1 ) {
        v.addElement( s.substring( start ) );
        return v;
      }
      else {
        v.addElement( s.substring( start, i ) );
        start = i + 1;
      }
    }
  }

  /**
   * val is a fixed-point number with zeroCount fraction digits, read from the right, with fraction
   * zeros dropped until a non-zero digit appears. 1250 with 2 gives 12.5. 5 with 2 runs out of
   * digits early, so the fraction is left-padded to .05 and a 0 is prefixed, giving 0.05; 0 gives
   * 0.
   */
  public static String decimalToString( long val, int zeroCount ) {
    //перевод числа в строку с zeroCount знаками после точки
    String res = "";
    boolean lessZero = false;
    if ( val < 0 ) {
      lessZero = true;
      val = -val;
    }
    boolean wasNum = false;
    while ( val > 0 ) {
      long r = val % 10;
      val /= 10;
      if ( zeroCount > 0 ) { //дробная часть числа
        if ( r > 0 || res.length() > 0 ) { //отсечем незначащие нули справа
          res = String.valueOf( r ) + res;
        }
        zeroCount--;
        if ( zeroCount == 0 && res.length() > 0 ) {
          res = "." + res; //после записи дробной части ставим точку
        }
      }
      else {
        res = String.valueOf( r ) + res;
        wasNum = true;
      }
    }
    if ( zeroCount > 0 && res.length() > 0 ) {
      res = "." + fillString( res, '0', res.length() + zeroCount );
    }
    if ( !wasNum ) {
      res = "0" + res;
    }
    if ( lessZero ) {
      res = "-" + res;
    }
    return res;
  }

  /**
   * Replaces only the first repChar; without one the template's string is returned.
   */
  public static String processTemplate( Object template, String arg, char repChar ) {
    String t = template.toString();
    int p = t.indexOf( repChar );
    return p < 0 ? t : t.substring( 0, p ) + arg + t.substring( p + 1 );
  }

  public static String processTemplate( Object template, int arg ) {
    return processTemplate( template, Integer.toString( arg ), '%' );
  }


  public static String stringFormat( String text, String arg ) {
    return processTemplate( text, arg, '%' );
  }

  public static String stringFormat( String text, String arg, char replaceChar ) {
    return processTemplate( text, arg, replaceChar );
  }

  /**
   * Each argument fills the first remaining %, searched from the start, so a % inside an earlier
   * argument takes the next argument.
   */
  public static String stringFormat( String text, String[] args ) {
    for ( int i = 0; i < args.length; i++ ) {
      text = processTemplate( text, args[ i ], '%' );
    }
    return text;
  }

  public static String stringFormat( String text, char repChar, String[] args ) {
    for ( int i = 0; i < args.length; i++ ) {
      text = processTemplate( text, args[ i ], repChar );
    }
    return text;
  }

  /**
   * Replaces every occurrence, rescanning from the start of the string after each replacement.
   */
  public static String stringReplace( String text, char find, String repl ) {
    int p;
    while ( true ) {
      p = text.indexOf( find );
      if ( p < 0 ) {
        break;
      }
      text = text.substring( 0, p ) + repl + text.substring( p + 1 );
    }
    return text;
  }

  public static String stringReplace( String text, String find, String repl ) {
    int p;
    while ( true ) {
      p = text.indexOf( find );
      if ( p < 0 ) {
        break;
      }
      text = text.substring( 0, p ) + repl + text.substring( p + find.length() );
    }
    return text;
  }


  /**
   * signesDivider is taken as a power of ten whose digit count minus one sets the fraction width.
   * 1230 with 100 gives 12.3, with the trailing zero dropped. -5 with 100 has integer part 0, so
   * the sign is added by hand for -0.05.
   */
  public static String floatToString( int val, int signesDivider ) {
    StringBuffer res = new StringBuffer( String.valueOf( val / signesDivider ) );
    int m = Math.abs( val ) % signesDivider;
    if ( m > 0 ) {
      if ( val < 0 && val / signesDivider == 0 ) {
        res.insert( 0, '-' );
      }
      String ms = String.valueOf( m );
      int i = 0;
      int redCount = 0;
      while ( true ) {
        if ( ms.charAt( ms.length() - 1 - i ) != '0' ) {
          break;
        }
        i++;
        redCount++;
      }
      if ( redCount > 0 ) {
        ms = ms.substring( 0, ms.length() - redCount );
      }
      res.append( "." ).append( fillString( ms, '0', String.valueOf( signesDivider ).length() - 1 - redCount ) );
    }

    return res.toString();
  }


  /**
   * Hours and minutes are left out when zero, while seconds always show: 3725000 ms gives 1 hour,
   * 2 minutes and 5 seconds.
   */
  public static String milisecondsToTime( long ms ) {
    int totalSec = ( int ) ms / 1000;
    int s = totalSec % 60;
    int h = totalSec / 3600;
    int m = ( totalSec % 3600 - s ) / 60;
    return ( h != 0 ? ( h + "ч " ) : "" ) + ( m != 0 ? ( m + "м " ) : "" ) + s + "с";
  }


  /**
   * Left-pads to reqLength: "7", '0', 3 gives "007", and text already long enough is returned as
   * it is.
   */
  public static String fillString( String text, char fillChar, int reqLength ) {
    int count = reqLength - text.length();
    if ( count <= 0 ) {
      return text;
    }
    StringBuffer sb = new StringBuffer( count );
    for ( int i = 0; i < count; i++ ) {
      sb.append( fillChar );
    }
    sb.append( text );
    return sb.toString();
  }


  /**
   * Метод кодирует ссылку
   * @param bytes - ссылка в байтах
   * @throws IOException
   */
  public static String encodeURL( byte[] bytes ) throws IOException {
    // Every byte becomes %XX in lowercase hex, whether reserved or not: -1 is masked to 255 and
    // gives %ff, and 10 gives %0a.
    StringBuffer sb = new StringBuffer();

    for ( int i = 0; i < bytes.length; i++ ) {
      int value = bytes[ i ] & 255;//иначе искажается строка

      sb.append( "%" );

      if ( value < 16 ) {
        sb.append( "0" );
      }

      sb.append( Integer.toHexString( value ) );
    }

    return sb.toString();
  }


  /**
   * Encodes a given String into UTF-8
   * @param  s String to be encoded
   * @return encoded String
   * @throws IOException
   */
  public static String encodeURL( String s ) throws IOException {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    DataOutputStream dOut = new DataOutputStream( bOut );
    String ret = "";
    dOut.writeUTF( s );

    // The first two bytes are the length prefix that writeUTF writes.
    ByteArrayInputStream bIn = new ByteArrayInputStream( bOut.toByteArray() );
    bIn.read();
    bIn.read();

    // Space becomes %20 and other ASCII passes through unescaped. Multi-byte sequences are escaped
    // whole, with their length read from the lead byte (below 224 two bytes, below 240 three),
    // which covers everything writeUTF emits.
    for ( int c = bIn.read(); c >= 0; c = bIn.read() ) {
      if ( c == 32 ) {
        ret += "%20";
      }
      else if ( c <= 127 ) {
        ret += ( char ) c;
      }
      else if ( c < 128 ) {
        ret = appendHex( c, ret );
      }
      else if ( c < 224 ) {
        ret = appendHex( c, ret );
        ret = appendHex( bIn.read(), ret );
      }
      else if ( c < 240 ) {
        ret = appendHex( c, ret );
        ret = appendHex( bIn.read(), ret );
        ret = appendHex( bIn.read(), ret );
      }
    }

    return ret;
  }


  /**
   * Appends %XX for a value in 0..255.
   */
  private static String appendHex( int arg, String buff ) {
    buff += ( char ) '%';

    if ( arg < 16 ) {
      buff += ( char ) '0';
    }

    buff += Integer.toHexString( arg );

    return buff;
  }

  public static int getHeightForElementsWithSpacing( int elsCount, int elSize, int spaceSize ) {
    // Sizes with a gap only between them: 3, 10, 2 gives 36 - 2 = 34, and 0 elements give 0.
    return elsCount * ( elSize + spaceSize ) - ( elsCount > 0 ? spaceSize : 0 );
  }

  public static long sqr( long value ) {
    return value * value;
  }
}
