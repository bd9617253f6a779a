// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/** Image work: the static-map placeholder, avatar crops and smaller copies of uploads. */
final class Images {

    private Images() {
    }

    /** A plain PNG of one colour (rgb as 0xRRGGBB). */
    static byte[] solidPng(int width, int height, int rgb) throws IOException {
        width = Math.max(1, Math.min(width, 2048));
        height = Math.max(1, Math.min(height, 2048));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_COMPRESSION));
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < height; y++) {
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /** The image, or null when the bytes are no image ImageIO can read. */
    static BufferedImage read(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Cuts the rectangle given in percent of width and height (0..100). */
    static BufferedImage crop(BufferedImage image, double x1, double y1, double x2, double y2) {
        int w = image.getWidth();
        int h = image.getHeight();
        int left = clamp((int) Math.round(Math.min(x1, x2) * w / 100.0), 0, w - 1);
        int top = clamp((int) Math.round(Math.min(y1, y2) * h / 100.0), 0, h - 1);
        int right = clamp((int) Math.round(Math.max(x1, x2) * w / 100.0), left + 1, w);
        int bottom = clamp((int) Math.round(Math.max(y1, y2) * h / 100.0), top + 1, h);
        return copy(image.getSubimage(left, top, right - left, bottom - top), right - left, bottom - top);
    }

    /** A copy whose longer side is at most maxSide pixels. */
    static BufferedImage scaleDown(BufferedImage image, int maxSide) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (w <= maxSide && h <= maxSide) {
            return image;
        }
        double f = (double) maxSide / Math.max(w, h);
        return copy(image, Math.max(1, (int) Math.round(w * f)), Math.max(1, (int) Math.round(h * f)));
    }

    private static BufferedImage copy(BufferedImage image, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** Keeps an uploaded image as a large, a medium and a small copy; paths relative to base_uri. */
    static String[] save(Store store, Multipart part) throws IOException {
        String type = sniff(part.data, part.contentType);
        BufferedImage image = type.startsWith("image/") ? Images.read(part.data) : null;
        if (image == null) {
            String path = store.saveFile(part.fileName, type, part.data);
            return new String[]{path, path, path};
        }
        return new String[]{
                store.saveFile(part.fileName, type, part.data),
                store.saveFile("medium.png", "image/png", Images.png(Images.scaleDown(image, 600))),
                store.saveFile("small.png", "image/png", Images.png(Images.scaleDown(image, 200)))};
    }

    static String sniff(byte[] data, String declared) {
        if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length > 3 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
            return "image/jpeg";
        }
        if (data.length > 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "image/gif";
        }
        return declared == null ? "application/octet-stream" : declared;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
