package app.model;

public class PasteInfo {
    public String title;
    public String privacy;
    public String hits;
    public String key;
    public PasteInfo(String title,String key,String privacy,String hits) {
        this.title = title;
        this.privacy = privacy;
        this.hits = hits;
        this.key = key;
    }
}
