/*
 * Plain holder of a paste's title, content text and paste id, all set by the constructor.
 */
package app.model;

public class PastePreview {
    public String title;
    public String content;
    public String pasteId;

    public PastePreview(String title, String content, String pasteId) {
        this.title = title;
        this.content = content;
        this.pasteId = pasteId;
    }
}
