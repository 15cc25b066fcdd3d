package fr.arnaudguyon.xmltojson;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Stand-in for the XmlToJson converter library, which no registry serves. It reads the API's XML,
 * whose top level may hold several elements, as one JSON object: an element with child elements
 * becomes an object, one with text only a string, and a name repeated among siblings an array.
 */
public class XmlToJson {
    public final JSONObject json;

    XmlToJson(Builder builder) throws XmlPullParserException, IOException, JSONException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<root>" + builder.xml + "</root>"));
        parser.nextTag();
        Object root = read(parser);
        json = root instanceof JSONObject ? (JSONObject) root : new JSONObject();
    }

    /** Reads the element the parser stands on, up to its end tag. */
    public static Object read(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject children = null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (children == null) {
                    children = new JSONObject();
                }
                children.accumulate(name, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Attributes are never read, and text beside child elements is dropped. The library
        // instead keeps attributes as keys and puts that text under a content key.
        return children != null ? children : text.toString().trim();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {
        public final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() throws XmlPullParserException, IOException, JSONException {
            return new XmlToJson(this);
        }
    }
}
