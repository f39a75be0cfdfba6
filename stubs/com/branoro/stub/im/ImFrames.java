// Part of the stand-in IM server (see ImStubServer): the wire format both sides speak.
// Frame: [type:1][len:4 big-endian][body:len][check:2], check = CRC-16/MODBUS of the body, high
// byte first. JSON_ENCRYPT bodies are AES/CBC/NoPadding (zero IV, zero padding to a whole block
// plus one) over GZIP over UTF-8 JSON; the key is "Q06HU5bm" + the string resource e_m_k_h, the
// same setting the app's CryptoUtils reads. The type bytes come from the app's TransmissionType.
package com.branoro.stub.im;

import com.branoro.im.sdk.type.TransmissionType;
import com.branoro.im.sdk.util.Crc16;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ImFrames {

    public static final String KEY_PREFIX = "Q06HU5bm";

    private ImFrames() {
    }

    /** One whole frame as read from or written to the socket. */
    public static final class Frame {
        public final byte type;
        public final byte[] body;
        public final byte[] check;

        public Frame(byte type, byte[] body, byte[] check) {
            this.type = type;
            this.body = body;
            this.check = check;
        }

        public TransmissionType getType() {
            return TransmissionType.valueOf(type);
        }

        /** True when the two check bytes are the CRC of the body. */
        public boolean crcOk() {
            byte[] crc = crc(body);
            return crc[0] == check[0] && crc[1] == check[1];
        }
    }

    /** CRC-16/MODBUS of data, as the two bytes written after the body (high byte first). */
    public static byte[] crc(byte[] data) {
        Crc16 crc16 = new Crc16();
        crc16.reset();
        crc16.update(data, 0, data.length);
        byte[] b = crc16.getCrcBytes();
        return new byte[]{b[1], b[0]};
    }

    /** Reads one frame; returns null at end of stream. */
    public static Frame read(DataInputStream in) throws IOException {
        int type = in.read();
        if (type < 0) {
            return null;
        }
        int length = in.readInt();
        if (length < 0 || length > 64 * 1024 * 1024) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        byte[] check = new byte[2];
        in.readFully(check);
        return new Frame((byte) type, body, check);
    }

    /** Builds a frame; withCrc false writes 00 00 as the check (as the file channel does). */
    public static byte[] frame(TransmissionType type, byte[] body, boolean withCrc) {
        byte[] out = new byte[7 + body.length];
        out[0] = type.getByte();
        out[1] = (byte) (body.length >>> 24);
        out[2] = (byte) (body.length >>> 16);
        out[3] = (byte) (body.length >>> 8);
        out[4] = (byte) body.length;
        System.arraycopy(body, 0, out, 5, body.length);
        if (withCrc) {
            byte[] crc = crc(body);
            out[out.length - 2] = crc[0];
            out[out.length - 1] = crc[1];
        }
        return out;
    }

    public static byte[] encrypt(String json, String key) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
            gzip.close();
            byte[] source = bytes.toByteArray();
            byte[] plain = new byte[(source.length / 16 + 1) * 16];
            System.arraycopy(source, 0, plain, 0, source.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(plain);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static String decrypt(byte[] body, String key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
            byte[] plain = cipher.doFinal(body);
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(plain));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** JSON text of a JSON or JSON_ENCRYPT frame. */
    public static String content(Frame frame, String key) throws IOException {
        switch (frame.getType()) {
            case JSON:
                return new String(frame.body, StandardCharsets.UTF_8);
            case JSON_ENCRYPT:
                return decrypt(frame.body, key);
            default:
                return null;
        }
    }

    /** A JSON_ENCRYPT frame carrying json. */
    public static byte[] encryptedFrame(String json, String key) throws IOException {
        return frame(TransmissionType.JSON_ENCRYPT, encrypt(json, key), true);
    }

    /**
     * The AES key both sides use: "Q06HU5bm" + the string resource e_m_k_h, read from the app's
     * res/values*.xml (for main(); tests pass the resource value from the app context).
     */
    public static String keyFromResources(File resDir) throws IOException {
        return KEY_PREFIX + stringResource(resDir, "e_m_k_h");
    }

    /** A string resource of the app, read from res/values/*.xml. */
    public static String stringResource(File resDir, String name) throws IOException {
        Pattern pattern = Pattern.compile("<string\\s+name=\"" + Pattern.quote(name) + "\"[^>]*>([^<]*)</string>");
        File[] files = new File(resDir, "values").listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().endsWith(".xml")) continue;
                Matcher m = pattern.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        throw new IOException("string resource " + name + " not found under " + resDir);
    }

    static void closeQuietly(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }
}
