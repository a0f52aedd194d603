/*
 * A static table filled once when the class loads maps lower-case extensions to MIME types. A
 * lookup lowercases its input, tries that table, and only on a miss asks the platform's
 * MimeTypeMap. The class has no instances and no other state, and the table is never written after
 * loading.
 */
package utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types by file extension (without the dot, any case). The app's own table is consulted
 * first, then the platform's MimeTypeMap. Unknown extensions give null.
 */
public final class MimeUtils {

    /**
     * Keys are always lower case because every add call passes lower-case extensions; lookups
     * depend on that, since they lowercase only the query.
     */
    private static final Map<String, String> extensionToMimeType = new HashMap<>();

    static {
        // Each add maps every extension after the type to that type; if an extension appeared
        // twice, the later put would replace the earlier type.
        add("image/jpeg", "jpg", "jpeg", "jpe");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/bmp", "bmp");
        add("image/webp", "webp");
        add("image/heic", "heic");
        add("image/heif", "heif");
        add("image/x-icon", "ico");
        add("image/svg+xml", "svg");
        add("image/tiff", "tif", "tiff");
        add("video/mp4", "mp4", "m4v");
        add("video/3gpp", "3gp", "3gpp");
        add("video/3gpp2", "3g2");
        add("video/webm", "webm");
        add("video/x-matroska", "mkv");
        add("video/avi", "avi");
        add("video/quicktime", "mov");
        add("video/x-ms-wmv", "wmv");
        add("video/x-flv", "flv");
        add("video/mpeg", "mpeg", "mpg");
        add("video/mp2ts", "ts");
        add("audio/mpeg", "mp3", "mpga");
        add("audio/mp4", "m4a");
        add("audio/aac", "aac");
        add("audio/ogg", "ogg", "oga", "opus");
        add("audio/x-wav", "wav");
        add("audio/flac", "flac");
        add("audio/amr", "amr");
        add("audio/midi", "mid", "midi");
        add("audio/x-ms-wma", "wma");
        add("application/pdf", "pdf");
        add("application/msword", "doc", "dot");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add("application/vnd.ms-excel", "xls");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add("application/vnd.ms-powerpoint", "ppt", "pps");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add("application/vnd.oasis.opendocument.text", "odt");
        add("application/rtf", "rtf");
        add("application/zip", "zip");
        add("application/x-rar-compressed", "rar");
        add("application/x-7z-compressed", "7z");
        add("application/gzip", "gz");
        add("application/x-tar", "tar");
        add("application/vnd.android.package-archive", "apk");
        add("application/json", "json");
        add("application/xml", "xml");
        add("application/epub+zip", "epub");
        add("text/plain", "txt", "log", "text");
        add("text/html", "html", "htm");
        add("text/css", "css");
        add("text/csv", "csv");
        add("text/x-vcard", "vcf");
        add("application/javascript", "js");
    }

    /**
     * Private so the class cannot be instantiated; everything is static.
     */
    private MimeUtils() {
    }

    private static void add(String mimeType, String... extensions) {
        for (String extension : extensions) {
            extensionToMimeType.put(extension, mimeType);
        }
    }

    /**
     * Same as getMimeTypeFromExtension.
     */
    public static String getMimeType(String extension) {
        return getMimeTypeFromExtension(extension);
    }

    /**
     * "jpg" and "JPG" both give "image/jpeg"; null or empty gives null.
     */
    public static String getMimeTypeFromExtension(String extension) {
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        // Locale.ROOT gives the same lowercasing on every device; under a Turkish locale "GIF"
        // would lowercase with a dotless i and miss the "gif" key.
        String key = extension.toLowerCase(Locale.ROOT);
        String mimeType = extensionToMimeType.get(key);
        // Only a miss in the table reaches the platform map, so the table wins where both know an
        // extension: "mp3" gives "audio/mpeg" from the table, and an extension known to neither
        // gives null.
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(key);
        }
        return mimeType;
    }
}
