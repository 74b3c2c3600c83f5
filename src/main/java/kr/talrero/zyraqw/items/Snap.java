package kr.talrero.zyraqw.items;

import java.util.List;

/**
 * One section of the MORE tab: its snap gravity, its title and its rows.
 */
public class Snap {
    /**
     * Fields are set only in the constructor, and getApps returns the list itself, not a copy.
     */
    private int gravity;
    private String text;
    private List<MoreItem> apps;

    public Snap(int gravity, String text, List<MoreItem> apps) {
        this.gravity = gravity;
        this.text = text;
        this.apps = apps;
    }

    public int getGravity() {
        return gravity;
    }

    public String getText() {
        return text;
    }

    public List<MoreItem> getApps() {
        return apps;
    }
}
