/*
 * Gson fills these fields by name from each answer, and data stays a raw JsonElement so each call
 * site can parse its own payload.
 */
package start.satisfaction.localcar.model;

import com.google.gson.JsonElement;

/**
 * Envelope of every API answer: {"status": "0", "data": {...}} or a non-zero status with "errors".
 */
public class Global {
    /**
     * Compared as text, so per MyCallbackTest only exactly "0" is a success and "00" counts as an
     * API error.
     */
    private String status;

    private JsonElement data;

    /**
     * Only the first entry reaches the screen; an empty array falls back to the generic API error
     * text.
     */
    private String[] errors;

    public String getStatus() {
        return this.status;
    }

    public JsonElement getData() {
        return this.data;
    }

    public String[] getErrors() {
        return this.errors;
    }
}
