/*
 * Static helpers for eight-way directions, rounding integer division, an integer square root and
 * overlap tests. Directions are numbered clockwise from right-up (0) to up (7), with 8 meaning
 * none, and they index direction8DToVect, whose vectors have y growing downward.
 */
package Engine;

/**
 * Полезные функции, которые складываются во время программирования
 */
public class MathGame {
    
    public final static int ORIENTATION_2D_VERTICAL = 0;// |
    public final static int ORIENTATION_2D_HORIZONTAL = 1;// -

    public final static int DIRECTION_8D_RIGHT_UP = 0;// /
    public final static int DIRECTION_8D_RIGHT = 1;// ->
    public final static int DIRECTION_8D_RIGHT_DOWN = 2;// \
    public final static int DIRECTION_8D_DOWN = 3;// v
    public final static int DIRECTION_8D_LEFT_DOWN = 4;
    public final static int DIRECTION_8D_LEFT = 5;// <-
    public final static int DIRECTION_8D_LEFT_UP = 6;
    public final static int DIRECTION_8D_UP = 7;// ^
    public final static int DIRECTION_8D_NONE = 8;

    
    public final static int [][] direction8DToVect = 
    {
      {1,-1}//RIGHT_UP
    , {1,0}//RIGHT
    , {1,1}//RIGHT_DOWN
    , {0,1}//DOWN  
    , {-1,1}//LEFT_DOWN
    , {-1,0}//LEFT    
    , {-1,-1}//LEFT_UP
    , {0,-1}//UP  
    , {0,0}//NONE  
    };
    
    static public int getOrthoStepBetweenTwoDirections8D(int direction8D1,int direction8D2)
    {
        // Distance around the ring of eight directions, checking both wrap-arounds: directions 0
        // and 7 give min(7, 1, 15) = 1.
        return Math.min(Math.abs(direction8D1-direction8D2),Math.min(Math.abs(direction8D1+8-direction8D2),Math.abs(direction8D1-8-direction8D2)));
    }    
    static public int[] direction8DToNormalVector(int direction8D)
    {
        return direction8DToVect[direction8D];
    }
    
    static public int fromVectorToDirection8D(int vx,int vy)
    {
        // Only the signs of vx and vy count: (5, -2) gives right-up, and (0, 0) gives none.
        int res = DIRECTION_8D_NONE;
        if(vx>0) res = DIRECTION_8D_RIGHT;   
        else
        if(vx<0) res = DIRECTION_8D_LEFT; 
        
        if(vy>0) 
        {
            if(res==DIRECTION_8D_RIGHT) res = DIRECTION_8D_RIGHT_DOWN;   
            else
            if(res==DIRECTION_8D_LEFT) res = DIRECTION_8D_LEFT_DOWN; 
            else res = DIRECTION_8D_DOWN;
        }
        else 
        if(vy<0) 
        {
            if(res==DIRECTION_8D_RIGHT) res = DIRECTION_8D_RIGHT_UP;   
            else
            if(res==DIRECTION_8D_LEFT) res = DIRECTION_8D_LEFT_UP; 
            else res = DIRECTION_8D_UP;
        }                         
        return res;
    }
    
    /**
     * Производит умное целочисленное округление вверх
     * производит деление chislitel/znamenatel 
     * так, что он округляет результат до целого вверх в сторону бесконечности к +inf
     */
    static public long ceil(long chislitel,long znaminatel)
    {
        // With a positive denominator, truncating division already rounds negative quotients up,
        // so only a positive remainder bumps the result. For example, 7,2 gives 4, -7,2 stays -3,
        // and -1,2 gives 0.
        long mod = chislitel%znaminatel;  
        if(mod==0) return chislitel/znaminatel;
        else
        {
            long res = chislitel/znaminatel;            
            if(res<0 ||(res==0 && mod<=0)) return res;
            else return res+1;
        }
    }    
    /**
     * Производит умное целочисленное округление вниз
     * производит деление chislitel/znamenatel 
     * так, что он округляет результат до целого вниз в сторону бесконечности к -inf
     */
    static public long floor(long chislitel,long znaminatel)
    {
        // Mirror of ceil for a positive denominator: -7,2 truncates to -3 and becomes -4, -1,2
        // becomes -1, and 7,2 stays 3.
        long mod = chislitel%znaminatel;  
        if(mod==0) return chislitel/znaminatel;
        else
        {
            long res = chislitel/znaminatel;             
            if(res<0 || (res==0 && mod<=0)) return res-1;
            else return res;
        }           
    }
    
    
    /**
     * Быстрый квадратный корень по Ньютону
     * @param l arg
     */
    static public long sqrtNewton(long l)
    {
        long rslt=l, div;
        if( l<=0 ) return(0);          // sqrt(0)=0, ну и заодно sqrt(отрицательных)=0

        // The starting guess depends on which of the low 32 bits are set; for example, 10 starts
        // at 7.
        if ( (l & 0xffff0000L) != 0 )   // определяем длинну числа
            if ( (l & 0xff000000L) != 0 )
                div=16383;            // 2^24 > число >=2^32
            else
                div=1023;             // 2^16 > число >=2^24
        else if ( (l & 0xff00) != 0 )
            div=63;                     // 2^8 > число >=2^16
        else 
            div=l>4 ? 7 : l;            // >=0 > число >=2^8
        int c=0;
        while( c++<=30 )            // ограничитель цикла
        {
            // Each pass averages div and l/div, rounding up. For 10 the guesses run 4 then 3, and
            // the loop stops once a guess no longer falls.
            long temp=(long)(l/div)+div;
            div=(long)((temp) >> 1);
            div+=temp&1;
            if( rslt>div )
                rslt=div;
            else{
                // If the rounded-up guess stalls one too high, it steps down. For 12 the guess
                // stays at 4, 12/4 = 3 with no remainder, so the result becomes 3.
                if( (long)(l/rslt) == (long)(rslt-1) && (l%rslt)==0 )
                    rslt--;
                return(rslt);             // возвращает результат
            }                  
        }
        return(0);                  // если перебор, возвращает 0
    };  
    
    /**
     * Compares squared distances, so no root is taken, and a point exactly on the circle counts as
     * inside.
     */
    static public boolean isPointInCircle(long pointX,long pointY,long circleX,long circleY,long radius)
    {
        long dx = circleX - pointX;
        long dy = circleY - pointY;
        return dx*dx + dy*dy <= radius*radius;
    }  
    
    static public boolean isCross1D(int sx1,int ex1,int sx2,int ex2)
    {
        // Closed ranges: [0, 5] and [5, 9] touch at 5 and count as crossing.
        return ex1>=sx2 && sx1<=ex2;
    }
}
