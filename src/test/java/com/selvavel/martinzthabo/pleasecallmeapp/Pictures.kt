/*
 * Builds test pictures and lets LoadAirtimeActivity read them. voucherPicture writes a PNG to a
 * temporary file that is deleted on exit and returns its file Uri. RealGetBitmap, registered as a
 * Robolectric shadow, decodes that Uri through the ContentResolver.
 */
package com.selvavel.martinzthabo.pleasecallmeapp

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A PNG of [lines] in black on white, large enough for Tesseract; its height grows with the lines. */
fun voucherPicture(vararg lines: String): Uri {
    // The height is 60 plus 100 per line: no lines gives 60 and two lines give 260, as the tests
    // expect.
    val image = BufferedImage(600, 60 + 100 * lines.size, BufferedImage.TYPE_INT_RGB)
    val graphics = image.createGraphics()
    graphics.color = Color.WHITE
    graphics.fillRect(0, 0, image.width, image.height)
    graphics.color = Color.BLACK
    graphics.font = Font(Font.SANS_SERIF, Font.BOLD, 60)
    // Baselines fall at 110, 210 and so on, each 100 below the last, matching the growth per line.
    lines.forEachIndexed { i, line -> graphics.drawString(line, 40, 110 + 100 * i) }
    val file = File.createTempFile("voucher", ".png")
    file.deleteOnExit()
    ImageIO.write(image, "png", file)
    return Uri.fromFile(file)
}

/** The host's real getBitmap: Robolectric's own never reads the Uri and gives a blank bitmap. */
@Implements(MediaStore.Images.Media::class)
class RealGetBitmap {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap =
            resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
    }
}
