/*
 * Stand-in for Firebase ML Vision's recognized text, which the registry does not serve: its text
 * blocks.
 */
package com.google.firebase.ml.vision.text;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseVisionText {

    private final List<TextBlock> textBlocks = new ArrayList<>();

    FirebaseVisionText(List<String> blocks) {
        for (String block : blocks) {
            textBlocks.add(new TextBlock(block));
        }
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static final class TextBlock {

        private final String text;

        TextBlock(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
