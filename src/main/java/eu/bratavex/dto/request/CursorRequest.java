/*
 * Holds a single cursor mark string through a plain getter and setter.
 */
package eu.bratavex.dto.request;

public class CursorRequest {
    String cursorMark;

    public String getCursorMark() {
        return cursorMark;
    }

    public void setCursorMark(String cursorMark) {
        this.cursorMark = cursorMark;
    }
}
