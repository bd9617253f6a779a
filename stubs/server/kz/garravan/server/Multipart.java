// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads one named part of a multipart/form-data body. */
final class Multipart {

    final String fileName;
    final String contentType;
    final byte[] data;

    private Multipart(String fileName, String contentType, byte[] data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    /** The part with the given form name; a 400 answer when the body has none. */
    static Multipart part(Call call, String name) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(call.contentType());
        if (!call.contentType().toLowerCase().startsWith("multipart/") || !bm.find()) {
            throw StubServer.badRequest("A multipart/form-data body is expected");
        }
        byte[] body = call.body();
        byte[] delimiter = ("--" + bm.group(1)).getBytes("ISO-8859-1");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart = skipLineEnd(body, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headerStart);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, "UTF-8");
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delimiter, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            String partName = find(headers, "(?i)content-disposition:[^\\r\\n]*[; ]name=\"([^\"]*)\"");
            if (name.equals(partName)) {
                String fileName = find(headers, "(?i)content-disposition:[^\\r\\n]*filename=\"([^\"]*)\"");
                String type = find(headers, "(?i)content-type:\\s*([^\\r\\n;]+)");
                return new Multipart(fileName, type == null ? null : type.trim().toLowerCase(),
                        Arrays.copyOfRange(body, dataStart, dataEnd));
            }
            pos = next;
        }
        throw StubServer.badRequest("No part named " + name);
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
