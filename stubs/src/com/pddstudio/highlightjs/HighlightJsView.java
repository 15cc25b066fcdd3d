package com.pddstudio.highlightjs;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.pddstudio.highlightjs.models.Language;
import com.pddstudio.highlightjs.models.Theme;

/**
 * Stand-in for the highlight.js view library, whose one served version (1.4.0) has no line
 * numbers: a WebView that shows the source as escaped HTML, marked with the chosen language, in the
 * theme's colours, with optional line numbers and zoom. No highlighting engine runs.
 */
public class HighlightJsView extends WebView {
    /** The source shown now. */
    public String content;
    public Language language = Language.C_PLUS_PLUS;
    public Theme theme = Theme.X_CODE;
    public boolean showLineNumbers;

    public HighlightJsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightLanguage(Language language) {
        this.language = language;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setShowLineNumbers(boolean showLineNumbers) {
        this.showLineNumbers = showLineNumbers;
    }

    public void setZoomSupportEnabled(boolean enabled) {
        getSettings().setSupportZoom(enabled);
        getSettings().setBuiltInZoomControls(enabled);
        getSettings().setDisplayZoomControls(false);
    }

    public void setSource(String source) {
        content = source;
        StringBuilder html = new StringBuilder("<html><body style=\"margin:0;background:").append(theme.background)
                .append(";color:").append(theme.text).append("\"><pre><code class=\"").append(language.name().toLowerCase())
                .append("\">");
        String[] lines = source.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (showLineNumbers) {
                html.append("<span style=\"opacity:.5\">").append(i + 1).append(" </span>");
            }
            html.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append('\n');
        }
        loadDataWithBaseURL(null, html.append("</code></pre></body></html>").toString(), "text/html", "UTF-8", null);
    }
}
