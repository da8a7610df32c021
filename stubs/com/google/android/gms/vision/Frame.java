/*
 * Stand-in for Google Mobile Vision's Frame, which the registry does not serve: it holds a bitmap.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public final class Frame {

    private Bitmap bitmap;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static final class Builder {

        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
