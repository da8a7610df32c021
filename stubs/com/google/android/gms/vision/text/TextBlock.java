/*
 * Stand-in for Google Mobile Vision's text block, which the registry does not serve: its text.
 */
package com.google.android.gms.vision.text;

public final class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
