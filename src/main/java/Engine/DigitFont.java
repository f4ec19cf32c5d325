/*
 * Draws integers with one image per glyph, loaded from PicsFolder + "0.png" through "9.png", plus
 * "-.png" for the minus sign at index 10. Write lays digits out left to right starting at cx,
 * while WriteRight ends the number at cx. Both split the value into digits through the static pr
 * buffer, which all instances share.
 */
package Engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 *
 * цыфровой шрифт для написания числовых значений на что то
 * 0..9 - соответствующие картинки
 * а :10 - соответствует - если число отрицательное
 * -.png соответственно
 *
 */
public class DigitFont {
   public Image[] Digits=new Image[11];
   public int[][] Sizes= new int[11][2];
    
   public DigitFont(String PicsFolder){
                
        for(int i=0;i<10;i++){
          try{Digits[i]=Image.createImage(PicsFolder+Integer.toString(i)+".png");} 
           catch(Exception e){e.printStackTrace();}                
          Sizes[i][0]=Digits[i].getWidth();
          Sizes[i][1]=Digits[i].getHeight();
        }
        
        try{Digits[10]=Image.createImage(PicsFolder+"-.png");} 
           catch(Exception e){e.printStackTrace();}                
          Sizes[10][0]=Digits[10].getWidth();
          Sizes[10][1]=Digits[10].getHeight();
        
   }
   
    /**
     * Scratch digits, stored least significant first; 19 places fit the magnitude of any long.
     */
    public static int[] pr=new int[19];
   
   public void Write(long val,int cx,int cy,Graphics DBuff){
       int tx=cx;
       long p=val;
       int n=-1;
       
       if(val==0){
           DBuff.drawImage(Digits[0],tx,cy, 0);
           return;
       }                   
       
       if(val<0){
           DBuff.drawImage(Digits[10],tx,cy, 0);
           tx=tx+ (Sizes[10][0]);
           p=-p;
       }                          
       
      // Digits come out lowest first, so 305 fills pr with 5, 0, 3 and n ends at 2. The loop below
      // draws from n down to restore reading order.
      while(p>0){                          
               
              int s = (int) (p % 10);
              p = p / 10;
              n++;
              pr[n] = s;
      }                       
                       
      for( ;n>=0;n--) {
               //рисуЕм n-ную цифру р
               DBuff.drawImage(Digits[pr[n]],tx,cy, 0);               
               tx=tx+(Sizes[pr[n]][0]);               
      }    
   }
   
     public void WriteRight(int val,int cx,int cy,Graphics DBuff){
       int tx=cx;
       int p=val;
       int n=-1;
       
       if(val==0){
           DBuff.drawImage(Digits[0],tx-Sizes[0][0],cy, 0);
           return;
       }                   
       
       if(val<0){
           p=-p;
       }                          
       
      while(p>0){                          
               
              int s = (int) (p % 10);
              p = p / 10;
              n++;
              pr[n] = s;
      }                       
      // Here the lowest digit is drawn first, and each one is placed left of the previous. The
      // minus sign goes last, at the far left.
      for(p=0;p<=n;p++) {
               //рисуем p-ную цифру справа налево
               tx=tx-(Sizes[pr[p]][0]);    
               DBuff.drawImage(Digits[pr[p]],tx,cy, 0);
      }    
      
      if(val<0){
           tx=tx-(Sizes[10][0]);         
           DBuff.drawImage(Digits[10],tx,cy, 0);
           p=-p;
       }             
   }        
     
   
    
    
}
