/*
 * Keeps process-wide static fields for the stream server's host and port, and maps a file path to
 * a MIME type by its extension.
 */
package demo.playfile.server;

public final class ServerConfig {

    public static String hostAddress = "127.0.0.1";
    public static String hostName = "0";
    public static String portText = "0";
   public static int portNumber = 0;

    private static String defaultMimeType = "*/*";

    public static String mimeTypeOf(final String fPath) {
        if (null == fPath) {
            return defaultMimeType;
        } else if (fPath.endsWith(".mp4")) {
            return "video/mp4";
        } else if (fPath.endsWith(".mp3")) {
            return "audio/mpeg";
        }

        // A null path or any extension other than .mp4 or .mp3 gets the wildcard type, so the
        // result is never empty.
        return defaultMimeType;

    }
}
