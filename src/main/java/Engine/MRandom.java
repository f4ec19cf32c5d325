/*
 * Lehmer generator: x becomes 48271*x mod (2^31-1) using Schrage's q and r, and nextInt scales x
 * into [0, n).
 */
package Engine;

public class MRandom 
{
    public long x;

    final static long modulus = 2147483647;
    final static long multiplyer = 48271;
    final static long q = 44488;
    final static long r = 3399;

    public MRandom(long startX)
    {
        x = startX;
    }

    public long nextInt(long n)
    {
        long t = multiplyer*(x%q) - r*(x/q);
        if (t > 0L) x = t;
        else x = t + modulus;

        long res = (x*n) / modulus;
        return res;
    }
    
    public MRandom cloneTo()
    {
        return new MRandom(x);
    }
}
