// Backend stand-in (stubs/): the pictures the server hands out, as PNG: a placeholder for each image path
// that no upload stored, and QR codes (zxing) for the chart address.
package co.id.minerel.stubserver

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object Images {
    /** A light picture with one solid circle whose colour follows [name], so two photos look different. */
    fun placeholder(name: String): ByteArray {
        val image = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0xEEEEEE)
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color(Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.7f, 0.8f))
        g.fillOval(70, 30, 180, 180)
        g.dispose()
        return png(image)
    }

    /** The QR code of [text], [width] x [height] pixels, black on white. */
    fun qr(text: String, width: Int, height: Int): ByteArray {
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
        val image = BufferedImage(bits.width, bits.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until bits.width) for (y in 0 until bits.height) image.setRGB(x, y, if (bits[x, y]) 0x000000 else 0xFFFFFF)
        return png(image)
    }

    private fun png(image: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
