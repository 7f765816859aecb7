/*
 * Holds three fixed integer constants named layoutResIdFirst, layoutResIdSecond and
 * layoutResIdThird.
 */
package app.resourceids;

public final class LayoutIds {

    public static final int layoutResIdFirst = 2131492904;
    public static final int layoutResIdSecond = 2131492905;
    public static final int layoutResIdThird = 2131492912;

}
