/*
 * Abstract base for items that report one of three integer type codes through getType.
 */
package kr.talrero.zyraqw.items;

abstract public class MoreItem {
    public static final int TYPE_MORE = 0;
    public static final int TYPE_STAP = 1;
    public static final int TYPE_FB = 2;
    abstract public int getType();
}
