/*
 * Builds a multipart/form-data request body in memory. Each add method appends one
 * boundary-delimited part to a shared byte buffer, all using the one boundary generated in the
 * constructor. getContentType announces that same boundary. writeTo sends the buffered parts
 * followed by the closing delimiter, and getContentLength counts both. Parts added after writeTo
 * or getContentLength are not reflected in that earlier result, since each call takes a fresh
 * snapshot of the buffer.
 */
package com.seldevan.base.server;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartEntity implements HttpEntity {

    private final String newline = "\r\n";
    private final String contentTypeHeader = "Content-Type: ";
    private final String contentDispositionHeader = "Content-Disposition: ";
    private final String textPlainType = "text/plain; charset=UTF-8";
    private final String octetStreamType = "application/octet-stream";

    private final byte[] binaryTransferHeader =
            "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();
    private final byte[] eightBitTransferHeader =
            "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();

    /**
     * Boundary alphabet of 64 characters: hyphen, underscore, digits and both letter cases.
     */
    private static final char[] boundaryChars = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private String boundary = null;
    ByteArrayOutputStream body = null;

    public MultipartEntity() {
        boundary = generateBoundary();
        body = new ByteArrayOutputStream();
    }

    /**
     * Picks 30 characters at random from the 64-character alphabet, so the boundary is unlikely to
     * occur inside part content.
     */
    private final String generateBoundary() {
        StringBuffer buf = new StringBuffer();
        Random rand = new Random();

        int count = 30;
        for (int i = 0; i < count; i++) {
            buf.append(boundaryChars[rand.nextInt(boundaryChars.length)]);
        }
        return buf.toString();
    }

    /**
     * Each part opens with a delimiter line such as "--aB3x...\r\n".
     */
    private void writeBoundary() throws IOException {
        body.write(("--" + boundary + newline).getBytes());
    }

    /**
     * The empty defaultVal makes buildContentDisposition omit the filename, so this is sent as a
     * plain text field.
     */
    public void addFormField(String key, String val) {
        writePart(key, val.getBytes(), textPlainType, eightBitTransferHeader, "");
    }

    // bytesVal is the transfer-encoding header written before the part's content
    private void writePart(String key, byte[] valBytes, String type, byte[] bytesVal, String defaultVal) {
        // The transfer header ends with a blank line that separates the part headers from its
        // content, and the trailing newline ends the part. An IOException is printed and not
        // rethrown.
        try {
            writeBoundary();
            body.write((contentTypeHeader + type + newline).getBytes());
            body.write(buildContentDisposition(key, defaultVal));
            body.write(bytesVal);
            body.write(valBytes);
            body.write(newline.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addByteArrayPart(String key, byte[] bytesVal) {
        // The filename "no-file" makes the receiver treat these bytes as a file upload.
        writePart(key, bytesVal, octetStreamType, binaryTransferHeader, "no-file");
    }

    /**
     * Copies the file into the buffer in 4096-byte chunks, taking the filename from
     * file.getName(). The finally block closes the stream whether or not reading fails.
     */
    public void addFilePart(String key, File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            writeBoundary();
            body.write(buildContentDisposition(key, file.getName()));
            body.write((contentTypeHeader + octetStreamType + newline).getBytes());
            body.write(binaryTransferHeader);

            byte[] tmp = new byte[4096];
            int len = 0;
            while ((len = is.read(tmp)) != -1) {
                body.write(tmp, 0, len);
            }
            body.flush();
            body.write(newline.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, key "photo" with defaultVal "a.jpg" gives: Content-Disposition: form-data;
     * name="photo"; filename="a.jpg" followed by CRLF. A null or empty defaultVal leaves out the
     * filename.
     */
    private byte[] buildContentDisposition(String key, String defaultVal) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(contentDispositionHeader + "form-data; name=\"" + key + "\"");
        if (!TextUtils.isEmpty(defaultVal)) {
            stringBuilder.append("; filename=\"" + defaultVal + "\"");
        }
        return stringBuilder.append(newline).toString().getBytes();
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public long getContentLength() {
        byte[] bs = body.toByteArray();
        // Adds the closing delimiter that writeTo appends: 2 + 30 + 2 + 2 = 36 characters, which
        // are all ASCII and so count as 36 bytes.
        return bs.length + ("--" + boundary + "--" + newline).length();
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public void consumeContent() throws IOException, UnsupportedOperationException {
        // isStreaming always returns false, so this never throws and nothing is released.
        if (isStreaming()) {
            throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
        }
    }

    @Override
    public InputStream getContent() {
        // Returns only the buffered parts, without the closing delimiter that writeTo adds.
        return new ByteArrayInputStream(body.toByteArray());
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        // The delimiter with two trailing hyphens marks the end of the whole multipart body.
        String endString = "--" + boundary + "--" + newline;
        stream.write(body.toByteArray());
        stream.write(endString.getBytes());
    }

}
