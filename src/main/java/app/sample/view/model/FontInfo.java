/*
 * A font name and whether it is custom; getFileName adds ".ttf" to the name.
 */
package app.sample.view.model;

public class FontInfo {
    public final String name;
    public final boolean custom;

    public FontInfo(String name, boolean custom) {
        this.name = name;
        this.custom = custom;
    }

    public String getFileName() {
        return name + ".ttf";
    }
}
