/*
 * Stand-in for the AigeStudio downloader's file helpers (cn.aigestudio.downloader.utils.FileUtil).
 */
package cn.aigestudio.downloader.utils;

public final class FileUtil {

    /** The file name of a URL: the part after the last '/'. */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
