// Stand-in for the app's API server: the media it serves, made in code (a short WAV tone per
// track and a one-colour PNG placeholder per picture).
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Media {

    static final int SAMPLE_RATE = 8000;

    /** Two seconds of a sine tone, 8 kHz mono 16-bit PCM; the pitch follows the seed. */
    public static byte[] wav(String seed) {
        double frequency = 220 + Math.abs(seed.hashCode() % 8) * 55;
        int samples = SAMPLE_RATE * 2;
        int dataSize = samples * 2;
        byte[] out = new byte[44 + dataSize];
        writeText(out, 0, "RIFF");
        writeInt(out, 4, 36 + dataSize, 4);
        writeText(out, 8, "WAVE");
        writeText(out, 12, "fmt ");
        writeInt(out, 16, 16, 4);
        writeInt(out, 20, 1, 2);                  // PCM
        writeInt(out, 22, 1, 2);                  // mono
        writeInt(out, 24, SAMPLE_RATE, 4);
        writeInt(out, 28, SAMPLE_RATE * 2, 4);    // bytes per second
        writeInt(out, 32, 2, 2);                  // bytes per frame
        writeInt(out, 34, 16, 2);                 // bits per sample
        writeText(out, 36, "data");
        writeInt(out, 40, dataSize, 4);
        for (int i = 0; i < samples; i++) {
            int value = (int) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000);
            writeInt(out, 44 + i * 2, value, 2);
        }
        return out;
    }

    /** A 64x64 PNG of one colour picked from the seed, mid-dark so white text stays readable. */
    public static byte[] png(String seed) throws IOException {
        float hue = (seed.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.5f, 0.45f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void writeText(byte[] out, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            out[at + i] = (byte) text.charAt(i);
        }
    }

    // little-endian
    private static void writeInt(byte[] out, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out[at + i] = (byte) (value >> (8 * i));
        }
    }
}
