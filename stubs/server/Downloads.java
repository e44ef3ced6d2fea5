// Stand-in for the server's file scripts and online dictionary: placeholder sounds, images and app package made in code.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static server.Server.*;

/**
 * Answers file and dictionary requests with content built in code. Sounds are an 8 kHz tone whose
 * pitch comes from the requested name's hash, and images are an 8x8 PNG of one colour from that
 * hash. The app package is a zip holding one text manifest with the stored app version. The
 * dictionary reply is XML built from in-memory entries. The sound, image, app and word-sound
 * routes return null (a 404 from Server) when the name is not in the data. Because wav output
 * depends only on the name, the CRC32 values that prepare stores at start-up match the bytes
 * served later.
 */
class Downloads {
    static void register() {
        ROUTES.put("downloadsound.php", (s, p) -> sound(s, ps(p, "soundfile")));
        ROUTES.put("downloadimage.php", (s, p) -> image(s, ps(p, "imagefile")));
        ROUTES.put("downloadapk.php", (s, p) -> apk(s, ps(p, "apkfile")));
        ROUTES.put("wordsound.php", (s, p) -> {
            String f = ps(p, "soundfile");
            return f.length() > 6 && entry(s, f.substring(2, f.length() - 4)) != null ? wav(f) : null;
        });
        ROUTES.put("getDictWord.php", (s, p) -> dictionary(s, ps(p, "word")));
        ROUTES.put("*file", (s, p) -> {
            String f = p.get("file");
            return f.endsWith(".apk") ? apk(s, f) : f.endsWith(".mp3") || f.endsWith(".wav") ? sound(s, f) : image(s, f);
        });
    }

    /** Question audio carries the CRC32 (hexadecimal) of the file served for it. */
    static void prepare(Server s) {
        for (JsonObject q : s.all("questions", null, null))
            if (s(q, "soundFile").length() > 2) {
                CRC32 crc = new CRC32();
                crc.update(wav(s(q, "soundFile")));
                q.addProperty("soundFileCRC32Code", Long.toHexString(crc.getValue()));
            }
    }

    static byte[] sound(Server s, String name) {
        return s.find("questions", "soundFile", name) != null ? wav(name) : null;
    }

    static byte[] image(Server s, String name) throws IOException {
        for (JsonElement e : s.arr("images"))
            if (e.getAsString().equals(name))
                return png(name);
        return null;
    }

    static byte[] apk(Server s, String name) throws IOException {
        if (!s(s.db, "applink").endsWith(name))
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("versionCode=" + i(s.db, "appversion")).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** Half a second of 8 kHz 8-bit mono PCM, its tone taken from the name. */
    static byte[] wav(String name) {
        int n = 4000, rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        double hz = 300 + Math.abs(name.hashCode() % 500);
        for (int k = 0; k < n; k++)
            b.put((byte) (int) (128 + 60 * Math.sin(2 * Math.PI * hz * k / rate)));
        return b.array();
    }

    /** An 8x8 PNG of one colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int w = 8, rgb = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < w; y++) {
                z.write(0);
                for (int x = 0; x < w; x++)
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(ByteBuffer.allocate(12 + data.length).putInt(data.length).put(type.getBytes()).put(data)
                .putInt((int) crc.getValue()).array());
    }

    static JsonObject entry(Server s, String word) {
        for (JsonObject e : s.all("dictionary", null, null))
            if (s(e, "key").equalsIgnoreCase(word.trim()))
                return e;
        return null;
    }

    /**
     * The look-up reply: &lt;dict&gt; holding key, then ps/pron twice (British, then American; pron is
     * the mp3 address), pos, acceptation, direction and sent (orig, trans) entries. A miss is an empty dict.
     */
    static String dictionary(Server s, String word) {
        JsonObject e = entry(s, word);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dict>\n");
        if (e != null) {
            tag(x, "key", s(e, "key"));
            String url = s(s.db, "fileUrl") + "wordsound.php?soundfile=";
            tag(x, "ps", s(e, "psE"));
            tag(x, "pron", url + "E-" + s(e, "key") + ".mp3");
            tag(x, "ps", s(e, "psA"));
            tag(x, "pron", url + "A-" + s(e, "key") + ".mp3");
            tag(x, "pos", s(e, "pos"));
            tag(x, "acceptation", s(e, "acceptation"));
            tag(x, "direction", s(e, "direction"));
            for (JsonElement sent : e.getAsJsonArray("sents")) {
                x.append("<sent>\n");
                tag(x, "orig", sent.getAsJsonArray().get(0).getAsString());
                tag(x, "trans", sent.getAsJsonArray().get(1).getAsString());
                x.append("</sent>\n");
            }
        }
        return x.append("</dict>\n").toString();
    }

    private static void tag(StringBuilder x, String name, String text) {
        x.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append(">\n");
    }
}
