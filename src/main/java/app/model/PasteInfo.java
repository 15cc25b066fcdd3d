/*
 * Holds a paste's title, key, language and visibility as public strings.
 */
package app.model;

public class PasteInfo {
    public String title;
    public String language;
    public String visibility;
    public String key;
    /**
     * Takes key second, before language, so the argument order differs from the field order.
     */
    public PasteInfo(String title,String key,String language,String visibility) {
        this.title = title;
        this.language = language;
        this.visibility = visibility;
        this.key = key;
    }
}
