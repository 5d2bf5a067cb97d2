// Stand-in server: draws the avatar pictures that the app's avatar host hands out (GET pic?email=&name=&width=&height=):
// a PNG per email, a symmetric 5x5 pattern in a colour taken from the email's hash.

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

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
