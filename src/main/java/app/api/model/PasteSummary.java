/*
 * Plain holder for one paste in an API listing: title, language, visibility and hit count kept as
 * text, and size as a long.
 */
package app.api.model;

public class PasteSummary {
    public String title;
    public String language;
    public String visibility;
    public String hits;
    public String pasteId;
    public long size;

    public PasteSummary(String title, String language, String visibility, String hits, String pasteId, long size) {
        this.title = title;
        this.language = language;
        this.visibility = visibility;
        this.hits = hits;
        this.pasteId = pasteId;
        this.size = size;
    }
}
