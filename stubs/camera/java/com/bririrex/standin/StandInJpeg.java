// Stand-in for the dash camera: the JPEG pictures it makes (live frames, snapshots, thumbnails), JDK only.
package com.bririrex.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Draws a road scene (shapes only, no fonts needed) and encodes JPEGs. */
final class StandInJpeg {
    static final int THUMB_W = 160;
    static final int THUMB_H = 90;

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private StandInJpeg() {
    }

    /** Live frame number n: the lane marks move a little each frame. */
    static byte[] frame(int n) {
        return jpeg(scene(640, 360, n * 6, 0));
    }

    /** A picture whose colours follow seed (e.g. a snapshot's time). */
    static byte[] picture(long seed, int w, int h) {
        return jpeg(scene(w, h, (int) (seed % 97) * 5, (int) (seed % 360)));
    }

    /** A small JPEG of a file: a picture scaled down, or a drawn cover for a video. */
    static byte[] thumbnail(File f) throws IOException {
        if (f.getName().toLowerCase().endsWith(".jpg")) {
            BufferedImage src = ImageIO.read(f);
            if (src != null) {
                BufferedImage t = new BufferedImage(THUMB_W, THUMB_H, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = t.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(src, 0, 0, THUMB_W, THUMB_H, null);
                g.dispose();
                return jpeg(t);
            }
        }
        return picture(f.getName().hashCode() & 0x7fffffff, THUMB_W, THUMB_H);
    }

    private static BufferedImage scene(int w, int h, int offset, int hue) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(0.55f + hue / 3600f, 0.5f, 0.9f));
        g.fillRect(0, 0, w, h / 2);
        g.setColor(new Color(70, 70, 75));
        g.fillPolygon(new int[]{w / 2 - w / 20, w / 2 + w / 20, w, 0}, new int[]{h / 2, h / 2, h, h}, 4);
        g.setColor(new Color(60, 140, 60));
        g.fillPolygon(new int[]{0, w / 2 - w / 20, 0}, new int[]{h / 2, h / 2, h}, 3);
        g.fillPolygon(new int[]{w, w / 2 + w / 20, w}, new int[]{h / 2, h / 2, h}, 3);
        g.setColor(Color.WHITE);
        int step = Math.max(8, h / 6);
        for (int y = h / 2 + (offset % step); y < h; y += step) {
            int half = Math.max(1, (y - h / 2) / 12);
            g.fillRect(w / 2 - half, y, 2 * half, step / 2);
        }
        g.setColor(Color.RED);
        g.fillOval(w - w / 12, h / 20, w / 30 + 1, w / 30 + 1);
        g.dispose();
        return img;
    }

    private static byte[] jpeg(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
