// Stand-in server: draws the avatar pictures that the app's avatar host hands out (GET pic?email=&name=&width=&height=):
// a PNG per email, a symmetric 5x5 pattern in a colour taken from the email's hash; and the registration captcha
// pictures (the code's digits drawn as seven-segment figures).

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;

final class Avatars {

    private Avatars() {
    }

    static byte[] png(String key, int size) throws IOException {
        byte[] hash = md5(key.toLowerCase());
        int side = Math.max(16, Math.min(size, 512));
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF0, 0xF0, 0xF0));
        g.fillRect(0, 0, side, side);
        Color fg = Color.getHSBColor((hash[0] & 0xFF) / 255f, 0.45f + (hash[1] & 0x3F) / 255f, 0.55f + (hash[2] & 0x3F) / 255f);
        g.setColor(fg);
        int cell = side / 6;
        int margin = (side - cell * 5) / 2;
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                boolean on = ((hash[3 + row] >> col) & 1) == 1;
                if (on) {
                    g.fillRect(margin + col * cell, margin + row * cell, cell, cell);
                    g.fillRect(margin + (4 - col) * cell, margin + row * cell, cell, cell);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Segments a..g of each digit, as bits 0..6. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static byte[] captcha(String digits) throws IOException {
        int w = 24;
        int h = 40;
        BufferedImage image = new BufferedImage(digits.length() * (w + 10) + 10, h + 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x30, 0x30, 0x80));
        int t = 4;
        for (int i = 0; i < digits.length(); i++) {
            int bits = SEGMENTS[digits.charAt(i) - '0'];
            int x = 10 + i * (w + 10);
            int y = 10 + (i % 2) * 3;
            int[][] rects = {
                {x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
            for (int sgm = 0; sgm < 7; sgm++) {
                if ((bits >> sgm & 1) == 1) {
                    g.fillRect(rects[sgm][0], rects[sgm][1], rects[sgm][2], rects[sgm][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
