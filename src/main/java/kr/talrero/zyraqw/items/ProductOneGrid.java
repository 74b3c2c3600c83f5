/*
 * Holds one grid product's title, image address and url string, set once in the constructor and
 * only read afterwards.
 */
package kr.talrero.zyraqw.items;

public class ProductOneGrid {
    private String title;
    private String image;
    private String url;

    public ProductOneGrid(String title, String image, String url) {
        this.title = title;
        this.image = image;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
