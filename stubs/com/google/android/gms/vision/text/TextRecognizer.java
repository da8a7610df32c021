/*
 * Stand-in for Google Mobile Vision's text recognizer, which the registry does not serve. It reads
 * the frame with Debian's Tesseract, as the Firebase stand-in does.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.util.List;

import tesseract.Tesseract;

public final class TextRecognizer {

    private TextRecognizer() {
    }

    /** Operational when the `tesseract` program can be run. */
    public boolean isOperational() {
        // Here true whenever Tesseract can run; Mobile Vision's version reports whether its
        // downloaded recognizer dependencies are ready.
        return Tesseract.isInstalled();
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        try {
            List<String> blocks = Tesseract.read(frame.getBitmap());
            SparseArray<TextBlock> textBlocks = new SparseArray<>();
            for (int i = 0; i < blocks.size(); i++) {
                textBlocks.put(i, new TextBlock(blocks.get(i)));
            }
            return textBlocks;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
