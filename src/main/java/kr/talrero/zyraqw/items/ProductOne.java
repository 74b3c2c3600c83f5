/*
 * Holds a title, description, image and html string plus a boolean flag, all set once in the
 * constructor, and reports TYPE_HOME as its type.
 */
package kr.talrero.zyraqw.items;

public class ProductOne extends HomeItem {
    private String title;
    private String desc;
    private String image;
    private String html;
    private boolean vid;
    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException here.
     */
    public ProductOne(String title, String desc, String image, String html, Boolean vidd) {
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.html = html;
        this.vid = vidd;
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

    public String getHtml() {
        return html;
    }

    public Boolean getVid() {
        return vid;
    }

    @Override
    public int getType() {
        return TYPE_HOME;
    }
}
