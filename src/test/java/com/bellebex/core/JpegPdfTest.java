package com.bellebex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JpegPdfTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File jpeg(String name, int w, int h, int type) throws Exception {
        File f = tmp.newFile(name);
        ImageIO.write(new BufferedImage(w, h, type), "jpg", f);
        return f;
    }

    @Test public void buildsOnePagePerJpegWithMatchingXref() throws Exception {
        File a = jpeg("a.jpg", 40, 30, BufferedImage.TYPE_INT_RGB);
        File b = jpeg("b.jpg", 20, 50, BufferedImage.TYPE_BYTE_GRAY), txt = tmp.newFile("n.txt");
        Files.write(txt.toPath(), "not a jpeg at all".getBytes("US-ASCII"));
        File out = new File(tmp.getRoot(), "out.pdf");

        assertEquals(2, JpegPdf.build(Arrays.asList(a, txt, b), out));
        String pdf = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-1.4\n"));
        assertTrue(pdf.contains("/Count 2 "));

        Matcher sx = Pattern.compile("startxref\n(\\d+)\n%%EOF\n$").matcher(pdf);
        assertTrue(sx.find());
        int xref = Integer.parseInt(sx.group(1));
        Matcher head = Pattern.compile("xref\n0 (\\d+)\n").matcher(pdf);
        assertTrue(head.find(xref) && head.start() == xref);
        int count = Integer.parseInt(head.group(1));
        assertEquals(9, count);
        for (int k = 1; k < count; k++) {
            int at = head.end() + 20 * k;
            int offset = Integer.parseInt(pdf.substring(at, at + 10));
            assertTrue("object " + k, pdf.startsWith(k + " 0 obj\n", offset));
        }

        Matcher im = Pattern.compile("/Width (\\d+) /Height (\\d+) /ColorSpace /(\\w+) .*?/Length (\\d+) >>\nstream\n").matcher(pdf);
        int[][] expect = {{40, 30, (int) a.length()}, {20, 50, (int) b.length()}};
        String[] space = {"DeviceRGB", "DeviceGray"};
        for (int i = 0; i < expect.length; i++) {
            int[] e = expect[i];
            assertTrue(im.find());
            assertEquals(e[0], Integer.parseInt(im.group(1)));
            assertEquals(e[1], Integer.parseInt(im.group(2)));
            assertEquals(space[i], im.group(3));
            assertEquals(e[2], Integer.parseInt(im.group(4)));
            assertEquals("endstream", pdf.substring(im.end() + e[2] + 1, im.end() + e[2] + 10));
        }
        assertFalse(im.find());
    }

    @Test public void noReadableJpegWritesNothing() throws Exception {
        File txt = tmp.newFile("n.txt");
        File out = new File(tmp.getRoot(), "none.pdf");
        assertEquals(0, JpegPdf.build(Arrays.asList(txt), out));
        assertFalse(out.exists());
    }

    @Test public void jpegSizeReadsFrameAfterOtherSegments() {
        byte[] d = {
            (byte) 0xFF, (byte) 0xD8,
            (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0,
            (byte) 0xFF, (byte) 0xC4, 0, 5, 0, 1, 2,
            (byte) 0xFF, (byte) 0xC0, 0, 17, 8, 1, 44, 1, (byte) 0x90, 3,
            1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1,
            (byte) 0xFF, (byte) 0xD9};
        assertArrayEquals(new int[]{400, 300, 3, 0}, JpegPdf.jpegSize(d));
        assertNull(JpegPdf.jpegSize(Arrays.copyOf(d, 32)));
        byte[] png = d.clone();
        png[1] = 0x50;
        assertNull(JpegPdf.jpegSize(png));
    }

    @Test public void adobeCmykJpegIsDeclaredCmykAndInverted() throws Exception {
        byte[] d = {
            (byte) 0xFF, (byte) 0xD8,
            (byte) 0xFF, (byte) 0xEE, 0, 14, 'A', 'd', 'o', 'b', 'e', 0, 100, 0, 0, 0, 0, 2,
            (byte) 0xFF, (byte) 0xC0, 0, 20, 8, 0, 10, 0, 20, 4,
            1, 0x11, 0, 2, 0x11, 0, 3, 0x11, 0, 4, 0x11, 0,
            (byte) 0xFF, (byte) 0xD9};
        File c = tmp.newFile("c.jpg"), out = new File(tmp.getRoot(), "c.pdf");
        Files.write(c.toPath(), d);
        assertEquals(1, JpegPdf.build(Arrays.asList(c), out));
        String pdf = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        assertTrue(pdf.contains("/ColorSpace /DeviceCMYK /Decode [1 0 1 0 1 0 1 0] /Bits"));
    }
}
