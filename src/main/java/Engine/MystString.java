/*
 * Turns a string into font positions and per-symbol colors once, using
 * MystFont.charToFontPosition, so that MystFont.writeText(Graphics, MystString, ...) can draw it
 * without reparsing. Create parses color markers like the String drawing path, stores a packed
 * 0xRRGGBB color (or -1) beside each kept position, and trims both arrays to the number of
 * positions kept.
 */
package Engine;

public class MystString {
	/**
	 * Positions in drawing order; colors has the same length and indexing.
	 */
	private int[] value;
	public int[] colors;
	

	
	/**
	 * Rebuilds both arrays from s; the scratch arrays have one slot per character, because markers
	 * and skipped characters only shrink the count.
	 */
	public void Create(String s,MystFont src){
		Destroy();
		int pos;
		int curColor=-1;

		char[] sArr = s.toCharArray();
		
		int len=sArr.length;
		int count=0;
		int[] pvalue=new int[len];
		int[] pcolors=new int[len];
		char prevChar=' ';
        for (int i=0;i<len;i++){
			char ch=sArr[i];
			pos=MystFont.charToFontPosition(ch,src,prevChar);
			prevChar=ch;
            if(pos==MystFont.SYMBOL_SKIP);
            else if (pos==MystFont.SYMBOL_START_COLOR_FROM_GROUP){
			    int[] col=(int[])MystFont.COLOR_GROUPS.get(sArr[i+1]+""+sArr[i+2]);
				// An unregistered group key falls back to white instead of failing.
				if (col==null) col=new int[]{255,255,255};
				// Example: {255,128,0} packs to 0xFF8000.
				curColor=((col[0]&0xff)<<16)|((col[1]&0xff)<<8)|(col[2]&0xff);
                i+=2;
            }else if (pos==MystFont.SYMBOL_START_COLOR_FROM_VALUES){
                int red=Integer.parseInt(sArr[i+1]+""+sArr[i+2]+""+sArr[i+3]);
                int green=Integer.parseInt(sArr[i+4]+""+sArr[i+5]+""+sArr[i+6]);
                int blue=Integer.parseInt(sArr[i+7]+""+sArr[i+8]+""+sArr[i+9]);
                curColor=((red&0xff)<<16)|((green&0xff)<<8)|(blue&0xff);
                i+=9;                            
            }else if (pos==MystFont.SYMBOL_END_COLOR){
                curColor=-1;
            }else{
				// Positions are kept only when the font can draw them.
				if (pos>=900?(pos-900)<=(src.animSymbols.length-1):pos<=(src.LitsCoords.length-1)){
					count++;
					pvalue[count-1]=pos;
					pcolors[count-1]=curColor;
				}
			}	
		}
		value=new int[count];
		colors=new int[count];
		System.arraycopy(pvalue,0,value,0,count);
		System.arraycopy(pcolors,0,colors,0,count);		
	}
	
	public void Destroy(){
		value=null;
	}
	
	public int getLength(){
		return value.length;
	}
	
	public int[] getValue(){
		return value;
	}

}
