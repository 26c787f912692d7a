/*
 * Builds a PDF 1.4 file in memory from JPEG files, one A4 page per usable image, and writes it to
 * out. build reads each file, keeps only those jpegSize can measure, and emits the catalog, the
 * page tree and three objects per page. It records each object's byte offset in off as it goes, so
 * the cross-reference table can be written at the end. The JPEG bytes are embedded unchanged under
 * the DCTDecode filter, in the colour space that matches their component count; CMYK data under an
 * Adobe APP14 marker is stored inverted, so its Decode array flips it back.
 */
package com.bellebex.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * يبني ملف PDF من صور JPEG، صفحة A4 لكل صورة. الـ JPEG يدخل الملف كما هو
 * (DCTDecode) بدون أي إعادة ترميز.
 */
public final class JpegPdf {

    /**
     * A4 size in PDF points (1/72 inch).
     */
    public static final int A4_W = 595;
    public static final int A4_H = 842;
    /**
     * Margin in points kept on every side of the image.
     */
    private static final int MARGIN = 18;

    private JpegPdf() {}

    /**
     * @param jpegs ملفات JPEG بالترتيب (تُستخدم كما هي — لا تحويل  ألوان
     *              ولا ضغط إضافي)
     * @return عدد الصفحات المكتوبة
     */
    public static int build(List<File> jpegs, File out) throws Exception {
        // أرقام الكائنات: 1 الكاتالوج، 2 شجرة الصفحات، والصفحة i (0-based)
        // تأخذ: page = 3+3i, image = 3+3i+1, content = 3+3i+2.
        List<byte[]> imgData = new ArrayList<byte[]>();
        List<int[]> imgSize = new ArrayList<int[]>();
        for (File f : jpegs) {
            byte[] d = readAll(f);
            int[] wh = jpegSize(d);
            if (wh == null) continue;   // ملف مو JPEG صالح — يتخطاه
            imgData.add(d);
            imgSize.add(wh);
        }
        // When no file is a readable JPEG, nothing is written and out is not created.
        if (imgData.isEmpty()) return 0;

        ByteArrayOutputStream o = new ByteArrayOutputStream();
        List<Integer> off = new ArrayList<Integer>();
        // off is indexed by object number. Slot 0 stands for the free entry, so off.get(k) is the
        // offset of object k.
        off.add(0); // الكائن 0 (فري)
        int n = imgData.size();
        // الكاتالوج ثم شجرة الصفحات ثم كائنات كل صفحة، بالترتيب رقم-بالرقم
        StringBuilder kids = new StringBuilder();
        // Lists the page object numbers 3, 6, 9, …; for n = 2 the Kids array becomes "3 0 R 6 0
        // R".
        for (int i = 0; i < n; i++) kids.append(3 + 3 * i).append(" 0 R ");
        write(o, "%PDF-1.4\n");
        // 1: Catalog
        off.add(o.size());
        write(o, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        // 2: Pages
        off.add(o.size());
        write(o, "2 0 obj\n<< /Type /Pages /Kids [ " + kids.toString().trim()
                + " ] /Count " + n + " >>\nendobj\n");
        for (int i = 0; i < n; i++) {
            int pg = 3 + 3 * i, im = pg + 1, cs = pg + 2;
            int[] wh = imgSize.get(i);
            byte[] d = imgData.get(i);

            off.add(o.size());
            write(o, pg + " 0 obj\n<< /Type /Page /Parent 2 0 R "
                    + "/MediaBox [0 0 " + A4_W + " " + A4_H + "] "
                    + "/Resources << /XObject << /Im0 " + im + " 0 R >> >> "
                    + "/Contents " + cs + " 0 R >>\nendobj\n");

            off.add(o.size());
            write(o, im + " 0 obj\n<< /Type /XObject /Subtype /Image "
                    + "/Width " + wh[0] + " /Height " + wh[1]
                    + " /ColorSpace /" + (wh[2] == 1 ? "DeviceGray"
                            : wh[2] == 4 ? "DeviceCMYK" : "DeviceRGB")
                    + (wh[2] == 4 && wh[3] == 1 ? " /Decode [1 0 1 0 1 0 1 0]" : "")
                    + " /BitsPerComponent 8 "
                    + "/Filter /DCTDecode /Length " + d.length + " >>\nstream\n");
            // The raw file bytes go in as-is, so /Length must equal d.length exactly.
            o.write(d);
            write(o, "\nendstream\nendobj\n");

            // محتوى الصفحة: الصورة محصورة داخل الهوامش، مركزة
            float scale = Math.min((float) (A4_W - 2 * MARGIN) / wh[0],
                    (float) (A4_H - 2 * MARGIN) / wh[1]);
            float w = wh[0] * scale, h = wh[1] * scale;
            float x = (A4_W - w) / 2f, y = (A4_H - h) / 2f;
            // Locale.US forces a dot as the decimal separator. The cm matrix maps the image's unit
            // square to a w×h box at (x, y).
            String content = String.format(Locale.US,
                    "q %.2f 0 0 %.2f %.2f %.2f cm /Im0 Do Q\n", w, h, x, y);
            off.add(o.size());
            // content holds only ASCII, so its character length equals its byte length.
            write(o, cs + " 0 obj\n<< /Length " + content.length()
                    + " >>\nstream\n" + content + "endstream\nendobj\n");
        }

        // Byte offset of the "xref" keyword, written after startxref so readers can find the
        // table.
        int xrefPos = o.size();
        int objCount = off.size();
        write(o, "xref\n0 " + objCount + "\n");
        write(o, "0000000000 65535 f \n");
        for (int i = 1; i < objCount; i++)
            write(o, String.format(Locale.US, "%010d 00000 n \n", off.get(i)));
        write(o, "trailer\n<< /Size " + objCount + " /Root 1 0 R >>\n"
                + "startxref\n" + xrefPos + "\n%%EOF\n");

        FileOutputStream fos = new FileOutputStream(out);
        fos.write(o.toByteArray());
        fos.close();
        return n;
    }

    private static void write(ByteArrayOutputStream o, String s) throws Exception {
        // ISO-8859-1 writes one byte per character, so string lengths and o.size() offsets stay in
        // step.
        o.write(s.getBytes("ISO-8859-1"));
    }

    private static byte[] readAll(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    /** يستخرج {عرض، ارتفاع، عدد المكوّنات، 1 لو قبله مقطع Adobe} من مقطع SOFn — null لو مو JPEG صالح */
    public static int[] jpegSize(byte[] d) {
        // A JPEG must begin with the start-of-image bytes FF D8; anything else returns null.
        if (d == null || d.length < 4
                || (d[0] & 0xFF) != 0xFF || (d[1] & 0xFF) != 0xD8) return null;
        int p = 2, adobe = 0;
        // The bound guarantees bytes up to p+9, the last one a frame header needs, are in range.
        while (p + 9 < d.length) {
            // Non-marker bytes, such as fill or entropy data, are skipped one at a time.
            if ((d[p] & 0xFF) != 0xFF) { p++; continue; }
            int marker = d[p + 1] & 0xFF;
            // These markers carry no length field, so only the two marker bytes are skipped.
            if (marker == 0xD8 || marker == 0x01
                    || (marker >= 0xD0 && marker <= 0xD7)) { p += 2; continue; }
            // The big-endian segment length includes its own two bytes, so the next marker sits at
            // p + 2 + seg.
            int seg = ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
            // C4, C8 and CC fall in the C0–CF range but are not frame headers. Every other marker
            // in that range is treated as start-of-frame.
            boolean sof = marker >= 0xC0 && marker <= 0xCF
                    && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
            if (sof) {
                // In a frame header, p+4 holds the sample precision, then height at p+5..6, width
                // at p+7..8 and the component count at p+9. The result is {width, height, count,
                // adobe}.
                int h = ((d[p + 5] & 0xFF) << 8) | (d[p + 6] & 0xFF);
                int w = ((d[p + 7] & 0xFF) << 8) | (d[p + 8] & 0xFF);
                return new int[]{w, h, d[p + 9] & 0xFF, adobe};
            }
            if (marker == 0xEE) adobe = 1;
            p += 2 + seg;
        }
        return null;
    }
}
