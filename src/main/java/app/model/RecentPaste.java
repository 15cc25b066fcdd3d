/*
 * Plain holder for one recent-paste entry: title, paste id, language and time, all kept as
 * strings.
 */
package app.model;

public class RecentPaste {
    public String title;
    public String pasteId;
    public String language;
    public String time;

    public RecentPaste(String title, String pasteId, String language, String time) {
        this.title = title;
        this.pasteId = pasteId;
        this.language = language;
        this.time = time;
    }
}
