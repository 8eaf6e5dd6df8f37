/*
 * Error handed to failure callbacks, with a code and a display text; only the text can be read
 * back, through getText.
 */
package start.satisfaction.localcar.model;

public class Error {
    private String code;

    private String text;

    public void setCode(String code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
