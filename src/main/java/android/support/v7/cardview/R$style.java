/*
 * Holds three fixed integer style identifiers, one base and two named variants, as public
 * constants.
 */
package android.support.v7.cardview;

public final class R$style
{

    public static final int CardView = 0x7f0b00bc;
    public static final int CardView_Dark = 0x7f0b00bd;
    public static final int CardView_Light = 0x7f0b00be;

    public R$style()
    {
    }
}
