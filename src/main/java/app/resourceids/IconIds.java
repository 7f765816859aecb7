/*
 * Holds a single fixed integer constant named iconResId.
 */
package app.resourceids;

public final class IconIds {

    public static final int iconResId = 2131230854;

}
