/*
 * Wraps one public, mutable message string and nothing else.
 */
package app.api;

public class ResultHolder {

    public String message;
}
