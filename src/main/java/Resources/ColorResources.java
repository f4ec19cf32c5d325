/*
 * Named 24-bit RGB colors, each packed as an int in 0xRRGGBB form with no alpha byte.
 */
package Resources;

public class ColorResources {
    public static final int NICE_PURPLE = 0x962DFF;
    public static final int NICE_RED = 0xB50F13;
    public static final int NICE_GREEN = 0x287621;
    public static final int NICE_YELLOW = 0xDFB304;
    public static final int PALE_BLUE = 0x008AC4;
}
