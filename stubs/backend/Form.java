/*
 * Stand-in for the parking backend (part of it): the fields and files of one POST request,
 * read from a form-urlencoded or multipart/form-data body.
 */
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {

    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    final Map<String, String> fields = new HashMap<String, String>();
    final Map<String, List<Part>> files = new HashMap<String, List<Part>>();

    String get(String key) {
        String value = fields.get(key);
        return value == null ? "" : value.trim();
    }

    int getInt(String key) {
        return (int) getDouble(key);
    }

    double getDouble(String key) {
        try {
            return Double.parseDouble(get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    Part file(String key) {
        List<Part> parts = files.get(key);
        return parts == null || parts.isEmpty() ? null : parts.get(0);
    }

    static Form parse(String contentType, byte[] body, String query) {
        Form form = new Form();
        if (query != null) {
            form.parseUrlEncoded(query);
        }
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/") && boundary.find()) {
            form.parseMultipart(body, boundary.group(1));
        } else {
            form.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    private void parseUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                fields.put(key, value);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                break;
            }
            pos += 2;
            int headerEnd = indexOf(body, headEnd, pos);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
            int dataStart = headerEnd + headEnd.length;
            int end = indexOf(body, next, dataStart);
            if (end < 0) {
                break;
            }
            addPart(headers, Arrays.copyOfRange(body, dataStart, end));
            pos = end + 2;
        }
    }

    private void addPart(String headers, byte[] data) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            String disposition = line.substring(line.indexOf(':') + 1);
            Matcher name = NAME.matcher(disposition);
            if (!name.find()) {
                return;
            }
            Matcher filename = FILENAME.matcher(disposition);
            if (filename.find()) {
                Part part = new Part();
                part.name = name.group(1);
                part.filename = filename.group(1);
                part.data = data;
                List<Part> list = files.get(part.name);
                if (list == null) {
                    list = new ArrayList<Part>();
                    files.put(part.name, list);
                }
                list.add(part);
            } else {
                fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            return;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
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
