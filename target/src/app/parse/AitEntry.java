package app.parse;

import media.MetadataItem;

/**
 * One parsed entry holding the combined URL and the control code read beside it.
 */
public final class AitEntry implements MetadataItem {
    public final int controlCode;
    public final String url;

    public AitEntry(String url, int controlCode) {
        this.controlCode = controlCode;
        this.url = url;
    }

    public final String toString() {
        return "Ait(controlCode=" + this.controlCode + ",url=" + this.url + ")";
    }
}
