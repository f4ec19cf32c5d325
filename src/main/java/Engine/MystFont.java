/*
 * Renders bitmap-font text from one image (or a region of one) by mapping each character to a
 * glyph cell and drawing that cell with Graphics.drawRegion. Characters go through charToFontIndex
 * (code point to font index) and charToFontPosition (optional remapping through a litsAccording
 * table) to get a position, which LitsCoords turns into pixel coordinates. Positions from 900 up
 * are drawn by AnimSprite objects, so a caller should call animate() on the font that owns the
 * sprites and then use wasAnimationStep() or writeText's return value to decide whether to redraw.
 * Inline color markers (code points 1037, 1038, 1039) switch a background fill on and off while
 * drawing, and the length and substring helpers skip them.
 */
package Engine;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MystFont {
	/**
	 * Negative codes returned by charToFontIndex and charToFontPosition in place of a glyph
	 * position, so callers must test for them before indexing LitsCoords.
	 */
	public final static int SYMBOL_START_COLOR_FROM_GROUP=-2; 
	public final static int SYMBOL_START_COLOR_FROM_VALUES=-3;
	public final static int SYMBOL_END_COLOR=-4;
	public final static int SYMBOL_ENTER=-5;
	public final static int SYMBOL_SKIP=-6;

	
	public Image src;
	/**
	 * Per font position: {left x, right x, top y} of the glyph cell, relative to rx and ry.
	 */
	public int[][] LitsCoords;
	/**
	 * Set only by the sharing constructor; when non-null, animate() does nothing and
	 * wasAnimationStep() asks this font instead.
	 */
	public MystFont doubleOfFont=null;
	/**
	 * Position 900+k draws animSymbols[k]; its length is the number of usable animated positions.
	 */
	public AnimSprite[] animSymbols;
	public int fontWidth=8;
	public int fontHeight=8;
	public int rx=0;
	public int ry=0;
	public int rw=0;
	public int rh=0;

	/**
	 * True when the last animate() call made at least one sprite change frame.
	 */
	private boolean isWasAnimationStep=false;
	
	/**
	 * Optional remap from font index to position: an entry of -1 or below keeps the index, except
	 * SYMBOL_START_COLOR_FROM_GROUP, which hides the character.
	 */
	public short[] litsAccording=null;
	/**
	 * Shared two-character key to int[3] RGB map; a key must be registered here before text using
	 * it is drawn.
	 */
	public static final Hashtable COLOR_GROUPS=new Hashtable();
	
	/**
	 * The parsers read exactly two characters after the group marker, so colorGroup should be two
	 * characters long; "Hi" with group "ab" gives six characters that measure as two symbols.
	 */
	public static String colorizeText(String text,String colorGroup){
		return "\u040d"+colorGroup+text+"\u040f";
	}
	
	public static int getStringLengthSpecSymb(String Text,MystFont font){
		return getStringLengthSpecSymb(Text,font,(font==null?null:font.litsAccording));
	}
	
	/**
	 * With a font and a remap table, each character is classified like in writeText and only
	 * drawable ones and line breaks are counted; otherwise a cheap estimate subtracts whole color
	 * sequences from the raw length.
	 */
	public static int getStringLengthSpecSymb(String Text,MystFont font,short[] litsAccording){
		if (font!=null && litsAccording!=null){
			int n=0;
			
			char prevChar=' ';
			
			for (int i=0,l=Text.length();i<l;i++){
				char ch=Text.charAt(i);
				int pos=MystFont.charToFontPosition(ch, font,prevChar,litsAccording);
				if(pos==MystFont.SYMBOL_SKIP){
				}else if (pos==SYMBOL_START_COLOR_FROM_GROUP){
                    // Skips the two-character group key after the marker.
                    i+=2;                   
                }else if (pos==SYMBOL_START_COLOR_FROM_VALUES){
                    // Skips the nine RGB digits after the marker.
                    i+=9;
                }else if (pos==SYMBOL_END_COLOR){}
                else{
					n++;
				}
				prevChar=ch;
			}
			return n;
		}
		else{
			// each color sequence takes its marker, its parameters and the end symbol
			int k=-1;
			int n=Text.length();
			while((k=Text.indexOf(1038,k+1))>-1) n-=11;
			k=-1;
			while((k=Text.indexOf(1037,k+1))>-1) n-=4;
			return n<0?0:n;
		}
	}

    /**
     * Shares the image, coordinates and sprites of srcFont and only differs in the remap table, so
     * animation stays owned by srcFont.
     */
    public MystFont(MystFont srcFont, short[] litsAccording){
		this.src=srcFont.src;
		this.rx=srcFont.rx;
		this.ry=srcFont.ry;
		this.rw=srcFont.rw;
		this.rh=srcFont.rh;
		this.LitsCoords=srcFont.LitsCoords;
		this.animSymbols=srcFont.animSymbols;
		this.fontWidth=srcFont.fontWidth;
		this.fontHeight=srcFont.fontHeight;
		this.doubleOfFont=srcFont;
		this.litsAccording=litsAccording;
	}
	
	public MystFont(String FontPic,String animRoot,int fontWidth,int fontHeight,boolean digit, int animFontTime, int animFontCount){
		// With digit set, only the listed font indices get cells, taken in list order from one
		// row; otherwise the whole image is cut as a grid.
		this(FontPic,animRoot,
		     fontWidth,fontHeight,
		     digit?new int[]{16,17,18,19,20,21,22,23,24,25,11,13,88}:null,
                animFontTime,animFontCount
            );
	}
	public MystFont(String FontPic,String animRoot,int fontWidth,int fontHeight,int[] specLoad, int animFontTime, int animFontCount){
		try{src=Image.createImage(FontPic);}catch(Exception e){e.printStackTrace();}
		init(src, 0, 0, src.getWidth(), src.getHeight(), fontWidth, fontHeight, specLoad,animRoot,animFontTime, animFontCount);
	}
	
	public MystFont(Image img,int rx, int ry, int rw, int rh,int fontWidth,int fontHeight,int[] specLoad,String animRoot,int animFontTime,int animFontCount){
		init(img, rx, ry, rw, rh, fontWidth, fontHeight, specLoad,animRoot,animFontTime,animFontCount);
	}
	
	/**
	 * Fills LitsCoords either from specLoad or as a row-major grid over the rw by rh region.
	 */
	private void init(Image img,int rx, int ry, int rw, int rh,int fontWidth,int fontHeight,int[] specLoad,String animRoot,int animFontTime, int animFontCount){
		this.fontWidth=fontWidth;
		this.fontHeight=fontHeight;
		src=img;
		this.rx=rx;
		this.ry=ry;
		this.rw=rw;
		this.rh=rh;
		int countAnims=0;
		if (animRoot!=null) countAnims=animFontCount;
		animSymbols=new AnimSprite[countAnims];
		// Sprite files are named animRoot followed by the index and ".png", and each is fontWidth
		// wide.
		for (int i=0;i<animSymbols.length;i++)
			animSymbols[i]=new AnimSprite(fontWidth,animFontTime, animRoot+i+".png");
		
		if (specLoad!=null){
			// The table has 200 entries; index specLoad[i] gets the i-th cell of the top row and
			// every unlisted index keeps {0,0,0}.
			int count=200;
			LitsCoords=new int[count][3];
			int el;
			for (int i=0;i<specLoad.length;i++) {
				el=specLoad[i];
				LitsCoords[el][0]=i*fontWidth;
				LitsCoords[el][1]=i*fontWidth+fontWidth-1;
				LitsCoords[el][2]=0;
			}
		}else{
			// Example: rw=64, fontWidth=8 gives 8 cells per row, so index 9 is column 1, row 1: x
			// 8 to 15, y fontHeight.
			int rawCount=(int)(rw/fontWidth);
			int numRaws=(int)(rh/fontHeight);
			int count=numRaws*rawCount;
			LitsCoords=new int[count][3];
			int i=-1;
			for (int row=0;row<numRaws;row++){
				for (int col=0;col<rawCount;col++){
					i++;
					LitsCoords[i][0]=col*fontWidth; LitsCoords[i][1]=col*fontWidth+fontWidth-1;
					LitsCoords[i][2]=row*fontHeight;
				}
			}
		}
	}
	
	/**
	 * Reads an int byte count and then that many image bytes; the glyphs are square, fontWidth by
	 * fontWidth.
	 */
	public MystFont(DataInputStream ds,int fontWidth) throws Exception{
		byte[] pb = new byte[ds.readInt()];
		ds.readFully(pb);
		Image image = Image.createImage(pb, 0, pb.length);
		init(image, 0, 0, image.getWidth(), image.getHeight(), fontWidth);
	}
	
	public MystFont(Image image,int imgx,int imgy,int imgw,int imgh,int fontWidth) throws Exception{
		init(image, imgx, imgy, imgw, imgh, fontWidth);
	}
	
	/**
	 * Lays cells out left to right, top to bottom with stepSymb, assigning them in turn to indices
	 * 33-58, 65-90, 95-158 and 159-599; indices outside these ranges keep {0,0,0}.
	 */
	private void init(Image image,int imgx,int imgy,int imgw,int imgh,int fontWidth){
		src=image;
		this.fontWidth=fontWidth;
		this.fontHeight=fontWidth;
		rx=imgx;
		ry=imgy;
		rw=imgw;
		rh=imgh;
		LitsCoords=new int[600][3];
		boolean reachEnd=false;
		// Starts one cell to the left so the first stepSymb lands on x=0.
		int[] cursor=new int[]{-fontWidth,0};
		for (int i=33;i<=58;i++){
			reachEnd=stepSymb(reachEnd,cursor);
			LitsCoords[i][0]=cursor[0];
			LitsCoords[i][1]=LitsCoords[i][0]+fontWidth-1;
			LitsCoords[i][2]=cursor[1]; 
		}
		for (int i=65;i<=90;i++){
			reachEnd=stepSymb(reachEnd,cursor);
			LitsCoords[i][0]=cursor[0];
			LitsCoords[i][1]=LitsCoords[i][0]+fontWidth-1;
			LitsCoords[i][2]=cursor[1]; 
		}
		for (int i=95;i<=158;i++){
			reachEnd=stepSymb(reachEnd,cursor);
			LitsCoords[i][0]=cursor[0];
			LitsCoords[i][1]=LitsCoords[i][0]+fontWidth-1;
			LitsCoords[i][2]=cursor[1]; 
		}
		// Once stepSymb reports the region is full, the cursor stays at (0,0), so every later
		// index points at the first cell.
		for (int i=159;i<LitsCoords.length;i++){
			reachEnd=stepSymb(reachEnd,cursor);
			LitsCoords[i][0]=cursor[0];
			LitsCoords[i][1]=LitsCoords[i][0]+fontWidth-1;
			LitsCoords[i][2]=cursor[1]; 
		}
	}
	
	/**
	 * Collects the font image and every sprite source image into the caller's vector.
	 */
	public void addForAtlasing(Vector toCollect){
		toCollect.addElement(src);
		if (animSymbols!=null){
			for (int i=0;i<animSymbols.length;i++)
				toCollect.addElement(animSymbols[i].Source);
		}
	}
	
	/**
	 * Advances the cursor one cell and wraps to a new row when the next cell would not fit;
	 * example: rw=32, fontWidth=8 gives x 0, 8, 16, 24, then x=0 on the next row.
	 */
	private boolean stepSymb(boolean reachEnd,int[] cursor){
		if (!reachEnd){
			cursor[0]+=fontWidth;
			if (cursor[0]>=rw||(cursor[0]+fontWidth)>rw) {
				cursor[1]+=fontHeight;
				cursor[0]=0;
				if (cursor[1]>=rh||(cursor[1]+fontHeight)>rh){
					reachEnd=true;
					cursor[1]=0;
				}
			}
		}
		return reachEnd;
	}
	
	/**
	 * Asks for one symbol more than count so the end symbol is added only when text really is
	 * longer, then cuts the result to count characters.
	 */
	public static String getFirstSymbols(String text,int count,String endSymbol){
		text=MystFont.substringSpecialString(count+1, text, endSymbol);
		if (text.length()>=count) return text.substring(0,count);
		else return text;
	}
	
	public int getTextWidth(String text){
		return getTextWidth(text,litsAccording);
	}
	
	public int getTextWidth(String text,short[] litsAccording){
		int count=getStringLengthSpecSymb(text,this,litsAccording);
			
		return count*fontWidth;
	}
	
	/**
	 * Keeps up to availSymbs visible characters; the last one is held back and replaced by
	 * endSymbol if more visible characters follow.
	 */
	public static String substringSpecialString(int availSymbs,String Text,String endSymbol){
		// color sequences are skipped and not counted as symbols
		StringBuffer sb = new StringBuffer();
		char[] arr=Text.toCharArray();
		Character waitChar=null;
        int skip=0;
        int count=0;
		for (int i=0;i<arr.length;i++){
			char c=arr[i];
            if (skip>0){skip--;}
            else if (c=='\u040e') {skip=9;}
            else if (c=='\u040d') {skip=2;}
			else if (c=='\u040f'){}
            else{
				// Example: availSymbs=3 and "abcd" keeps a and b, holds c, then d exceeds the
				// limit, so the result is "ab" plus endSymbol; for "abc" the held c is appended.
				if (++count>availSymbs){
					waitChar=null;
					sb.append(endSymbol); break;
				}else if (count==availSymbs){
					waitChar=new Character(c);
				}else{
					sb.append(c);
				}
			}
		}
		if (waitChar!=null) sb.append(waitChar.charValue());
		return sb.toString();
	}
	
	/**
	 * Call on the owning font; each call steps every sprite once and records whether any frame
	 * changed.
	 */
	public void animate(){
		if (doubleOfFont!=null) return;
		isWasAnimationStep=false;
		for (int i=0;i<animSymbols.length;i++) {
			AnimSprite animSymbol=animSymbols[i];
			animSymbol.NextAnimStep();
			if (animSymbol.isWasFrame()) isWasAnimationStep=true;
		}
	}
	
	public boolean wasAnimationStep(){
		if (doubleOfFont!=null) return doubleOfFont.wasAnimationStep();
		return isWasAnimationStep;
	}
	
	/**
	 * Marker codes have zero width and animated positions are one fontWidth wide; other widths
	 * come from the cell's x range.
	 */
	public int getFontPositionWidth(int pos){
		return pos<0?0:(pos>=900?fontWidth:(LitsCoords[pos][1]-LitsCoords[pos][0]+1));
	}
	
	/**
	 * Maps marker codes to position 0 so the result can always index LitsCoords.
	 */
	public static int charToFontPositionFix(char ch,MystFont font){
		int res=charToFontPosition(ch, font, ' ');
		if (res<0) return 0; else return res;
	}
	
	public static int charToFontPosition(char ch,MystFont font,char prevChar){
		return charToFontPosition(ch,font,prevChar,font.litsAccording);
	}
	
	public static int charToFontPosition(char ch, MystFont font,char prevChar,short[] litsAccording){
		int pos=charToFontIndex(ch, prevChar);
		if (pos<0){
			return pos;
		}
		
		// Indices at or above the table length but below 900 are hidden, while animated indices
		// pass through unchanged.
		if (litsAccording!=null){
			if(pos<litsAccording.length){
				if (litsAccording[pos]>-1) pos=litsAccording[pos];
				else if (litsAccording[pos]==SYMBOL_START_COLOR_FROM_GROUP) return SYMBOL_SKIP; // skip
			}else if(pos<900){
				pos=SYMBOL_SKIP; // skip
			}
		}else{
			// Without a remap table, indices the coordinate table lacks fall back to position 0.
			if (pos<900 && pos >= font.LitsCoords.length) pos=0;
		}
		return pos;
	}
	
	public static int charToFontIndex(char ch,char prevChar){
		//32-126 ascii, 1040-1103 кириллица, 601-899 доп. символы, 900-1036 анимационные символы
		if(ch=='\u0401')ch='\u0415';
		// Example: 'A' (65) becomes 33, and the first Cyrillic letter (1040) becomes 95.
		int code=ch;
		if(code==1037) return SYMBOL_START_COLOR_FROM_GROUP;
		else if(code==1038) return SYMBOL_START_COLOR_FROM_VALUES;
		else if(code==1039) return SYMBOL_END_COLOR;
		else if(code==13) return SYMBOL_ENTER;
		else if(code==10) return prevChar==13?SYMBOL_SKIP:SYMBOL_ENTER;
        else if (code>=32 && code<=126) code-=32; 
		else if (code>=1040 &&  code<=1103) code-=945;
		else if (code>= 601 && code<=899) code-=442; 
        else if (code>=900 && code<=1036) ;
        else if (code==1105) code=132; // ё
        else if (code==8211) code=13; //-
        else code=0;
		return code;
	}
	
	public boolean writeText(Graphics g,String Text,int cx,int cy){
		return writeText(g, Text, cx, cy, litsAccording);
	}
	
	public boolean writeText(Graphics g,String Text,int cx,int cy,short[] litsAccording){
		return writeText(g, Text, cx, cy, -1, ' ', litsAccording);
	}

    public boolean writeText(Graphics g,String text,int cx,int cy,int limitWidth,char limitSymb){
		return writeText(g, text, cx, cy, limitWidth, limitSymb, litsAccording);
	}
    
    /**
     * Draws glyph by glyph from (cx,cy); a line break moves down fontHeight+1 pixels back to cx.
     * Returns true if any animated symbol was drawn.
     */
    public boolean writeText(Graphics g,String text,int cx,int cy,int limitWidth,char limitSymb,short[] litsAccording){
		boolean res=false;
        int len=text.length();
        int tx=cx;
        int ty=cy;
        int st=1+fontHeight;
        int ph=fontHeight;
        int curColorR=-1;
        int curColorG=-1;
        int curColorB=-1;
        int litNum=-1;
        int width,add,pos;
        char prevChar=' ';
        
        for (int i=0;i<len;i++){
            char ch=text.charAt(i);
            pos=MystFont.charToFontPosition(ch, this, prevChar, litsAccording);
            prevChar=ch;

			if(pos==MystFont.SYMBOL_SKIP){
            }else if (pos==SYMBOL_START_COLOR_FROM_GROUP){
                // The group key must exist in COLOR_GROUPS and the two characters after the marker
                // must be present.
                int[] col=(int[])COLOR_GROUPS.get(text.charAt(i+1)+""+text.charAt(i+2));
                curColorR=col[0]; curColorG=col[1]; curColorB=col[2];
                i+=2; 
                g.setColor(curColorR,curColorG,curColorB);
            }else if (pos==SYMBOL_START_COLOR_FROM_VALUES){
                // Each channel is three decimal digits, nine digits in all after the marker.
                curColorR=Integer.parseInt(text.charAt(i+1)+""+text.charAt(i+2)+""+text.charAt(i+3));
                curColorG=Integer.parseInt(text.charAt(i+4)+""+text.charAt(i+5)+""+text.charAt(i+6));
                curColorB=Integer.parseInt(text.charAt(i+7)+""+text.charAt(i+8)+""+text.charAt(i+9));
                i+=9;                            
                g.setColor(curColorR,curColorG,curColorB);
            }else if (pos==SYMBOL_END_COLOR){
                curColorR=-1; curColorG=-1; curColorB=-1;
                // Ending a color sequence also resets the Graphics color to black.
                g.setColor(0);
			}else{
                // Counts visible symbols and line breaks; only the first symbol's background is
                // widened one pixel to the left.
                litNum++;

				if (pos==SYMBOL_ENTER) {ty+=st; tx=cx;}
				else if (pos>=900?(pos-900)<=(animSymbols.length-1):pos<=(LitsCoords.length-1)){
					width=getFontPositionWidth(pos);
					if(curColorR>-1){
                        add=(byte)(litNum==0?1:0);
						g.fillRect(tx-(add),ty,width+1+add,ph);
                    }
                    else if (i<=len-2){
                        char ch2=text.charAt(i+1);
						int nextCode=ch2;
						if(nextCode==1037){
                            int[] col=(int[])COLOR_GROUPS.get(text.charAt(i+2)+""+text.charAt(i+3));
                            g.setColor(col[0],col[1],col[2]); 
                            g.fillRect(tx+width-1,ty,1,ph);
						}else if(nextCode==1038){
                            g.setColor(
                                Integer.parseInt(text.charAt(i+2)+""+text.charAt(i+3)+""+text.charAt(i+4)),
                                Integer.parseInt(text.charAt(i+5)+""+text.charAt(i+6)+""+text.charAt(i+7)),
                                Integer.parseInt(text.charAt(i+8)+""+text.charAt(i+9)+""+text.charAt(i+10))
                            );
                            g.fillRect(tx+width-1,ty,1,ph);
                        }   
                    }
					
					// If this glyph plus the next would reach limitWidth from cx, limitSymb is
					// drawn instead and drawing stops; example: fontWidth 8, 24 pixels used, limit
					// 40 gives 24+16=40, so it stops.
					if(limitWidth>0){
						int addWidth=width;
						if (i+1<len){
							addWidth+=getFontPositionWidth(charToFontPosition(text.charAt(i+1), this,ch, litsAccording));
						}	
						if((tx-cx)+addWidth>=limitWidth){
							int ind=charToFontPosition(limitSymb, this, ' ', litsAccording);
							if(ind>=0) g.drawRegion(src, rx+LitsCoords[ind][0], ry+LitsCoords[ind][2], getFontPositionWidth(ind), ph, 0, tx,ty, 0);
							tx+=getFontPositionWidth(ind); break;
						}
					}
						
					if (pos>=900){
						res=true;
						animSymbols[pos-900].draw(g, tx, ty);
					}else{
						g.drawRegion(src, rx+LitsCoords[pos][0], ry+LitsCoords[pos][2], width, ph, 0, tx,ty, 0);
					}
					tx+=width;
				}
			}
		}
		return res;
	}
	/**
	 * Draws a MystString prepared by MystString.Create on one line, with no marker parsing, using
	 * its packed 0xRRGGBB colors.
	 */
	public void writeText(Graphics g,MystString Text,int cx,int cy){

		int tx=cx;
		int width;
		int len=Text.getValue().length;
		int ph=fontHeight;
		int color=-1;
		byte add=0;
		for (int i=0;i<len;i++){
			int pos=Text.getValue()[i];
			if (pos>=900?(pos-900)<=(animSymbols.length-1):pos<=(LitsCoords.length-1)){
				width=pos>=900?fontWidth:LitsCoords[pos][1]-LitsCoords[pos][0]+1;
				color=Text.colors[i];
				if(color>-1){
					g.setColor(color);
                                        add=(byte)(i==0?1:0);
					g.fillRect(tx-(add),cy,width+1+add,ph);
				}
				else if (i<=len-2 && Text.colors[i+1]>-1){
					g.setColor(Text.colors[i+1]);
					g.fillRect(tx+width-1,cy,1,ph);
				}
				if (pos>=900){
					animSymbols[pos-900].draw(g, tx, cy);
				}else{
					g.drawRegion(src, rx+LitsCoords[pos][0], ry+LitsCoords[pos][2], width, ph, 0, tx,cy, 0);
				}
				tx+=width;
			}
		}
	}
	
}
