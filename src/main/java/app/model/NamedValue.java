/*
 * Pairs a name with a value as two public, mutable strings.
 */
package app.model;

public class NamedValue {
    public String name;
    public String value;
    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
