/*
 * Stand-in text recognition shared by the Firebase ML Vision and Google Mobile Vision stand-ins,
 * whose libraries the registry does not serve. It hands the work on to Debian's Tesseract: the
 * bitmap's pixels are written to a PNG and read by the `tesseract` program.
 */
package tesseract;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Tesseract {

    private Tesseract() {
    }

    /** True when the `tesseract` program is on the PATH. */
    public static boolean isInstalled() {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, "tesseract").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text of the bitmap, split into blocks at blank lines. Fails when the program can't be
     * run or exits with an error.
     */
    public static List<String> read(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout").start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed: " + errors.trim());
            }
            List<String> blocks = new ArrayList<>();
            for (String block : text.split("\\n\\s*\\n")) {
                if (!block.trim().isEmpty()) {
                    blocks.add(block.trim());
                }
            }
            return blocks;
        } finally {
            png.delete();
        }
    }
}
