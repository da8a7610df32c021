/*
 * Stand-in for Firebase ML Vision's text recognizer, which the registry does not serve. It reads
 * the image with Debian's Tesseract and gives the result as a play-services Task.
 */
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.IOException;

import tesseract.Tesseract;

public final class FirebaseVisionTextRecognizer {

    /** The Task fails when the program can't read the image. */
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        try {
            // Completes the Task before returning; Firebase's recognizer completes it later, off
            // the calling thread.
            return Tasks.forResult(new FirebaseVisionText(Tesseract.read(image.getBitmap())));
        } catch (IOException | InterruptedException e) {
            return Tasks.forException(e);
        }
    }
}
