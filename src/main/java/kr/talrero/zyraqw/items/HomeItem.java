/*
 * Abstract base for items that report one of three integer type codes through getType.
 */
package kr.talrero.zyraqw.items;

abstract public class HomeItem {
    public static final int TYPE_HOME = 0;
    public static final int TYPE_ADM = 1;
    public static final int TYPE_FB = 2;
    abstract public int getType();
}
