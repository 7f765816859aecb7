/*
 * Holds a single fixed integer constant named itemResId.
 */
package app.resourceids;

public final class ItemIds {

    public static final int itemResId = 2131361794;

}
