/*
 * Builds storage paths for the app and reads and writes small text files. Fixed paths come from
 * getD5HomePath on shared external storage plus one folder name. Per-user paths start at
 * getPathRoot, which uses the app's external files directory when external storage is mounted and
 * the internal files directory otherwise, then adds the user's folder. getPathRootSub and
 * getPathCacheSub add one more level under that root and create directories as they go.
 * readFromSDCard and writeToSDCard share one lock, and removeData combines them to cut a span out
 * of a file's text.
 */
package com.pd.jlm.common;

import android.content.Context;
import android.os.Environment;

import com.pd.jlm.data.Setting;
import com.pd.util.D5Logger;
import com.pd.jlm.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

@SuppressWarnings("unused")
public class FileManager {
    /**
     * Logger shared by all static methods; failures in directory creation and file I/O are logged
     * here rather than thrown to callers.
     */
    private static final D5Logger log = new D5Logger(FileManager.class);
    public final static String PATH_ROOT = "";
    /**
     * Folder name under a user root for cache data; SosUploadManager also strips this name plus a
     * separator from a cached path to get the matching path outside the cache.
     */
    public final static String PATH_CACHE = ".cache";
    public final static String PATH_PLUGIN = "/D5Home/Plugin/";

    /**
     * Each of these folder methods appends one name and a trailing separator to getD5HomePath, so
     * a caller can append a file name directly; none of them creates the directory.
     */
    public static String getD5HomeLogPath() {
        StringBuffer sb = new StringBuffer(getD5HomePath());
        sb.append("logs").append(File.separator);
        return sb.toString();
    }

    public static String getD5HomeVideoPath() {
        StringBuffer sb = new StringBuffer(getD5HomePath());
        sb.append("recordvideos").append(File.separator);
        return sb.toString();
    }
    
    public static String getD5HomeUnUploadVideoPath() {
        StringBuffer sb = new StringBuffer(getD5HomePath());
        sb.append("unupload_videos").append(File.separator);
        return sb.toString();
    }

    public static String getD5HomeInfoPath() {
        StringBuffer sb = new StringBuffer(getD5HomePath());
        sb.append("infos").append(File.separator);
        return sb.toString();
    }
    
    public static String getD5HomeDownloadPath() {
        StringBuffer sb = new StringBuffer(getD5HomePath());
        sb.append("download").append(File.separator);
        return sb.toString();
    }
    
    /**
     * The info file paths are built on getD5HomeInfoPath, so they follow that folder if it
     * changes.
     */
    public static String getD5HomeInfoPushPath() {
        StringBuffer sb = new StringBuffer(getD5HomeInfoPath());
        sb.append("PUSH.txt");
        return sb.toString();
    }
    
    public static String getD5HomeInfoTracePath() {
        StringBuffer sb = new StringBuffer(getD5HomeInfoPath());
        sb.append("HENJI.txt");
        return sb.toString();
    }
    
    public static String getD5HomeInfoTrackPath() {
        StringBuffer sb = new StringBuffer(getD5HomeInfoPath());
        sb.append("LOCATIONINFO.txt");
        return sb.toString();
    }
    
    /**
     * Unlike the other info files, this one sits under the video folder in a subfolder named by
     * sos; for example, sos "abc" gives <home>recordvideos/abc/URGENTLOCATIONINFO.txt, where
     * <home> is getD5HomePath's result.
     */
    public static String getD5HomeInfoUrgentTrackPath(String sos) {
        StringBuffer sb = new StringBuffer(getD5HomeVideoPath());
        sb.append(sos).append(File.separator).append("URGENTLOCATIONINFO.txt");
        return sb.toString();
    }
    
    public static String getD5HomeTempPath() {
        StringBuffer sb = new StringBuffer(getD5HomePath());
        sb.append("temp").append(File.separator);
        return sb.toString();
    }

    /**
     * Starts from the shared external storage directory, then adds a separator, PATH_ROOT and
     * another separator; the trailing separator is what the folder methods above append to.
     */
    public static String getD5HomePath() {
        StringBuffer sb = new StringBuffer(Environment
                .getExternalStorageDirectory().getPath()).append(File.separator);
        sb.append(PATH_ROOT).append(File.separator);
        return sb.toString();
    }

    /**
     * getPathRoot and getLogPath use this to choose between external and internal app storage.
     */
    public static boolean hasSdCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Takes the current user's phone number from Setting, so the cache path is per user; a missing
     * number is handled in getPathRoot.
     */
    public static String getPathCacheSubMine(Context context, String sub) {
        Setting setting = new Setting(context);
        String user = setting.getPhoneNum();
        return getPathCacheSub(context, sub, user);
    }

    /**
     * Result is <user root>/.cache/<sub>/ with a trailing separator. The directory is created when
     * absent, and a failed mkdirs is only logged, so the caller still gets the path.
     */
    public static String getPathCacheSub(Context context, String sub,
            String user) {
        StringBuffer sb = new StringBuffer().append(getPathCache(context, user)); // ROOT/cache
        // A separator is added only when the base does not already end with one, so the path never
        // gets a doubled separator.
        if (!sb.substring(sb.length() - 1).equals(File.separator)) {
            sb.append(File.separator); // ROOT/cache/
        }
        sb.append(sub).append(File.separator); // ROOT/cache/sub/
        
        String subPath = sb.toString();
        File subFile = new File(subPath);
        if (!subFile.exists()) {
            if (!subFile.mkdirs()) {
                log.error("create path ROOT/cache/" + sub + " ERROR");
            }
        }
        
        return subPath;
    }

    private static String getPathCache(Context context, String user) {
        return getPathRootSub(context, PATH_CACHE, user);
    }

    public static String getPathRootSubMine(Context context, String sub) {
        Setting setting = new Setting(context);
        String user = setting.getPhoneNum();
        return getPathRootSub(context, sub, user);
    }

    /**
     * Returns null when StringUtil.isNull accepts the root; otherwise it returns <root><sub>/ and
     * creates that folder if it is missing, logging a failed mkdirs without stopping.
     */
    public static String getPathRootSub(Context context, String sub, String user) {
        String root = getPathRoot(context, user);
        if (StringUtil.isNull(root)) {
            // no root path
            log.error("root path is NULL");
            return null;
        }

        StringBuffer sb = new StringBuffer(getPathRoot(context, user)); // ROOT
        if (!sb.substring(sb.length() - 1).equals(File.separator)) {
            sb.append(File.separator); // ROOT/
        }
        sb.append(sub).append(File.separator); // ROOT/sub/

        String subPath = sb.toString();
        File subFile = new File(subPath);
        if (!subFile.exists()) {
            if (!subFile.mkdirs()) {
                log.error("create path ROOT/" + sub + " ERROR");
            }
        }

        return subPath;
    }

    /**
     * With no user it returns the marker "nullPhoneNum" instead of a path. Otherwise user "u1"
     * gives <app files dir>/u1/, on external app storage if mounted and internal storage if not.
     * The folder is created when absent.
     */
    public static String getPathRoot(Context context, String user) {
        StringBuffer sb = new StringBuffer();
        if (StringUtil.isNull(user)) {
            log.error("phoneNum is NULL!");
            return "nullPhoneNum";
        }

        // Both branches give the same layout with a different base, so a change in storage state
        // between calls gives different roots for the same user.
        if (hasSdCard()) {
            sb.append(context.getExternalFilesDir(null).getAbsolutePath()).append(File.separator)
                    .append(user).append(File.separator); // sdcard/user/
        } else {
            sb.append(context.getFilesDir().getAbsolutePath()).append(File.separator)
                    .append(user)
                    .append(File.separator); // data/user/
        }

        String rootPath = sb.toString();
        File root = new File(rootPath);
        if (!root.exists()) {
            if (!root.mkdirs()) {
                log.error("create path ROOT/" + user + " ERROR");
            }
        }
        return rootPath;
    }
    
    /**
     * Unlike the per-user methods, the log folder is not per user and is not created here; a null
     * context gives an empty string rather than a path.
     */
    public static String getLogPath(Context context){
        if (context == null) {
            Utils.debug("log path context = null"); 
            return "";
        }
        if (hasSdCard()) {
            return new StringBuilder(context.getExternalFilesDir(null).getAbsolutePath()).append(File.separator).append("log").append(File.separator).toString();
        }
        return new StringBuilder(context.getFilesDir().getAbsolutePath()).append(File.separator).append("log").append(File.separator).toString();  
    }

    /**
     * One-element array used only as the monitor for readFromSDCard and writeToSDCard, so calls to
     * these two run one at a time across all threads of the process.
     */
    private static byte lock[] = new byte[1];

    /**
     * 从SDcard读取数据
     * 
     * @param path
     * @return 内容
     */

    public static String readFromSDCard(String path) {
        // Splits at the last separator, so "/a/b/c.txt" gives folder "/a/b" and name "c.txt". The
        // path must contain a separator, or substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String filePath = path.substring(0, path.lastIndexOf(File.separator));
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
        return readFromSDCard(filePath, fileName);
    }

    /**
     * Returns null if the file does not exist or reading fails. Otherwise it returns the bytes
     * decoded with the default charset and with every newline removed, so "a\nb\n" becomes "ab".
     */
    public static String readFromSDCard(String filePath, String fileName) {
        synchronized (lock) {
            File file = new File(filePath, fileName);
            String result = null;
            if (!file.exists()) { // file not exists
                return result;
            }
            FileInputStream input = null;
            try {
                input = new FileInputStream(file);
                // The buffer is sized by available() and filled by a single read call.
                byte[] temp = new byte[input.available()];

                input.read(temp);

                result = new String(temp);

                // Because newlines are stripped, removeData's offsets count characters of this
                // stripped text, not bytes on disk.
                result = result.replace("\n", "");
            } catch (FileNotFoundException e) {
                log.error(e.getMessage());
            } catch (IOException ioException) {
                log.error(ioException.getMessage());
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ioException) {
                        log.error(ioException.getMessage());
                    }
                }
            }
            return result;
        }
    }
    /**
     * The int is passed on as len with start 0, so this removes that many leading characters; for
     * example, 3 on "abcdef" leaves "def".
     */
    public static boolean removeData(String filePath, String fileName,int start){
        return removeData(filePath, fileName, 0, start);
    }
    /**
     * Returns false without writing when the file is missing or its text is empty. Otherwise it
     * removes len characters from start and overwrites the file with the rest. For "abcdef" with
     * start 2 and len 3 it writes "abf"; with start 0 and len at least the text length it writes
     * an empty file.
     */
    public static boolean removeData(String filePath, String fileName,int start ,int len){
        String filestr = readFromSDCard(filePath, fileName);
        boolean ret = false;
        if(filestr != null && !filestr.equals("")){
            if(start == 0 && len >= filestr.length()){
                ret = writeToSDCard(filePath, fileName, "",false);
            }else{
                StringBuffer buffer = new StringBuffer();
                // Math.min keeps the tail index inside the text when start + len runs past the
                // end, so the tail is then empty.
                buffer.append(filestr.subSequence(0, start)).append(filestr.substring(Math.min(start + len, filestr.length())));
                ret = writeToSDCard(filePath, fileName, buffer.toString(), false);
            }
        }
        return ret;
    }
    

    /**
     * Creates missing folders and then the file, and writes fileEncoded, appending when append is
     * true and replacing the content otherwise. Returns true only when every step succeeds; each
     * failure is logged and returns false.
     */
    public static boolean writeToSDCard(String filePath, String fileName,
            String fileEncoded, boolean append) { // return is success
        synchronized (lock) {
            // Text that StringUtil.isNull accepts is refused only in append mode; in overwrite
            // mode it still goes through to the writer.
            if (StringUtil.isNull(fileEncoded) && append) {
                return false;
            }
            // create path
            File path = new File(filePath);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    log.error("create folder error:" + filePath);
                    return false;
                }
            }

            // create file
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        log.error("create file error:" + filePath + fileName);
                        return false;
                    }
                } catch (IOException ioException) {
                    log.error("create file error(IOException):" + filePath + fileName);
                    return false;
                }
            }

            BufferedWriter bw = null;
            try {
                // FileWriter encodes with the default charset, the same one readFromSDCard decodes
                // with.
                bw = new BufferedWriter(new FileWriter(file, append));
                bw.write(fileEncoded);
                bw.flush();
            } catch (IOException ioException) {
                log.error("Write data ERROR(IOException):" + ioException.getMessage());
                return false;
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException ioException) {
                        log.error("close BufferedWriter ERROR(IOException):"
                                + ioException.getMessage());
                    }
                }
            }
            return true;
        }
    }

}
