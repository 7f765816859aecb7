/*
 * Holds four fixed integer constants, stringResIdFirst through stringResIdFourth, each a public
 * static final int.
 */
package app.resourceids;

public final class StringIds {

    public static final int stringResIdFirst = 2131755342;
    public static final int stringResIdSecond = 2131755509;
    public static final int stringResIdThird = 2131755517;
    public static final int stringResIdFourth = 2131755524;

}
