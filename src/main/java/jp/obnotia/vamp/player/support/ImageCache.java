package jp.obnotia.vamp.player.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.obnotia.vamp.AdUtils;

/**
 * Keeps the files of an ad (its media file and images) in the app's cache folder. Each file is
 * downloaded under a name; the name for a url comes from getCacheKey, and once the file is
 * there getCacheKey of that name gives the file itself:
 * <pre>
 * String name = ImageCache.getCacheKey(tag, url) + ".jpg";
 * ImageCache.download(name, url, dir);
 * String path = ImageCache.getCacheKey(name, url);
 * </pre>
 */
public final class ImageCache {

    // The file downloaded under each name, and the url it came from.
    private static final Map<String, File> files = new ConcurrentHashMap<String, File>();
    /**
     * Both maps are concurrent because download blocks on another thread while readers check
     * isCached. files is written before urls, and isCached needs both, so a name never counts as
     * cached while it is half recorded.
     */
    private static final Map<String, String> urls = new ConcurrentHashMap<String, String>();

    private ImageCache() {
    }

    /**
     * @return the path of the file cached under name for url; else a new name for url under
     *         name (a SHA-1 of both)
     */
    public static String getCacheKey(String name, String url) {
        // The same call gives a file path once the file is there, and a hash name before that.
        if (isCached(name, url)) {
            return files.get(name).getPath();
        }
        return Sha1Hasher.sha1Hex(name + url);
    }

    /**
     * @return true when url was downloaded under name and its file is still there
     */
    public static boolean isCached(String name, String url) {
        File file = name != null ? files.get(name) : null;
        // The url must match too, so a name reused for another url counts as not cached, and so
        // does a file deleted from the folder.
        return file != null && file.exists() && url != null && url.equals(urls.get(name));
    }

    /**
     * Downloads url byte for byte into dir under name. It blocks, so call it off the main thread.
     *
     * @return true when the whole file was written
     */
    public static boolean download(String name, String url, File dir) {
        File file = new File(dir, name);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect and 5 s between reads; a timeout lands in the catch, which deletes
            // the partial file.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdUtils.logError("Failed to download " + url + " code:" + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int size;
                // read returns -1 only at the end of the stream; a read of 0 bytes just loops.
                while ((size = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, size);
                }
            } finally {
                out.close();
                in.close();
            }
            // Recorded only after both streams closed without error, so a partial file is never
            // registered.
            files.put(name, file);
            urls.put(name, url);
            return true;
        } catch (Exception e) {
            AdUtils.logError("Failed to download " + url + " " + e);
            // Removes a partial file; a name cached before keeps its entries, but they now point
            // at no file, so isCached is false.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
