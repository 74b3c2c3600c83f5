/*
 * Holds title, description, image and pack strings, all set once in the constructor. getType
 * reports TYPE_MORE, whose value 0 is also the value of HomeItem.TYPE_HOME.
 */
package kr.talrero.zyraqw.items;

public class ProductTwo extends MoreItem {
    private String title;
    private String desc;
    private String image;
    private String pack;

    public ProductTwo(String title, String desc, String image, String pack) {
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.pack = pack;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getPack() {
        return pack;
    }

    @Override
    public int getType() {
        return TYPE_MORE;
    }
}
