/*
 * Mutable holder for one string, the package name that the cover fetcher looks up. setText returns
 * this so that calls can chain.
 */
package app.cover;

public class TextHolder {
    String text;

    public TextHolder() {
    }

    public String getText() {
        return text;
    }

    public TextHolder setText(String text) {
        this.text = text;
        return this;
    }

    public TextHolder(String text) {
        this.text = text;
    }
}
