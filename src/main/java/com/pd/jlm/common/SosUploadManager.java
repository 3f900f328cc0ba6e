/*
 * Uploads emergency recordings kept in the current user's cache folder "recordvideos", one
 * subfolder at a time, and removes what the server has accepted. Each subfolder holds recordings
 * plus URGENTLOCATIONINFO.txt, whose six fields supply the request values, a flag at index 4 and a
 * count at index 5. The worker thread reads those fields and sends the last file of the last
 * subfolder through AppEngine's protocol sender. When onProtocolMsg gets the upload_sos reply, it
 * either deletes that file and calls uploadSos again, or moves the folder out of the cache.
 * Emptied subfolders are deleted, and uploadVideo rescans the folder list.
 */
package com.pd.jlm.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.protocol.Protocol;
import com.pd.util.D5Logger;
import com.pd.jlm.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SosUploadManager extends Thread {

    public static boolean renameFromRecorder = false;
    /**
     * Reset to false at the start of each upload pass in uploadVideos.
     */
    public static boolean isFromRecordActivity = false;
    /**
     * Shared instance, created by getInstance and cleared by uploadVideo when nothing is left to
     * upload or the thread has finished; isRunning reports whether it is set.
     */
    private static SosUploadManager uploadHelper;
    private D5Logger log = new D5Logger(getClass());
    private Context context;
    private File uploadFolder;// 需要上传的视频存放的根文件夹
    private List<File> folderList = null;// uploadFolder下的所有文件夹们
    private Vibrator mVibrator;
    
    /**
     * Written into recordText[5] on each pass, so the count that onProtocolMsg saves back is this
     * value, not the one read from disk.
     */
    private int mNum = 100;
    private File currentFolder;//当前处理的文件夹
    private File lastFile;//当前处理文件夹里的最后一个文件
    private String[] recordText = null;// 从URGENTLOCATIONINFO.txt中读取的GPS坐标和剩余次数
    /**
     * Set to 1 at the start of each pass; only when it is 1 does sendFile pass the video path
     * along with the request.
     */
    private int sosType = 1;

    /**
     * Creates and names the thread on first use; it is started by uploadVideo, not here.
     */
    public static SosUploadManager getInstance() {
        if (uploadHelper == null) {
            uploadHelper = new SosUploadManager();
            uploadHelper.setName("Thread-uploadSos");
        }
        return uploadHelper;
    }

    public static boolean isRunning() {
        return uploadHelper != null;
    }

    /**
     * Stores the context and snapshots the entries of <user root>/.cache/recordvideos/ into
     * folderList; the snapshot does not change when folders are deleted later, so each move to
     * another folder goes through here. Called from another thread while the worker is alive, it
     * only refreshes folderList. With no entries it clears the shared instance, so the next
     * getInstance builds a fresh thread.
     */
    public void uploadVideo(Context context) {
        this.context = context;
        uploadFolder = new File(FileManager.getPathCacheSubMine(this.context,
                "recordvideos"));
        if (hasFiles(uploadFolder)) {
            log.info("");
            // File.listFiles gives no order, so the "last" folder picked by getLastOne is
            // whichever the platform listed last.
            folderList = Arrays.asList(uploadFolder.listFiles());
            if (getState() == State.NEW) {
                start();
            } else if (currentThread() == this) {
                // Called on this thread after a folder is done: go on with the remaining folders.
                uploadVideos();
            } else if (getState() == State.TERMINATED) {
                // A finished thread cannot start again: a new one uploads.
                uploadHelper = null;
                getInstance().uploadVideo(context);
            }
        } else {
            uploadHelper = null;
        }
    }

    @Override
    public void run() {
        uploadVideos();
    }

    /**
     * Finds URGENTLOCATIONINFO.txt in the last folder, retrying up to five more times with
     * two-second pauses (about ten seconds in all), since the folder may still be in use. It then
     * loads the fields and starts the upload chain; if the file never appears, the pass ends with
     * an error logged.
     */
    private void uploadVideos() {
        isFromRecordActivity = false;
        sosType = 1;
        log.info("开始上传视频文件");

        File recordPar = getLastOne(folderList);
        File recordFile = getRecordFile(recordPar);
        boolean hasFolder = true;
        if (recordFile == null) {
            hasFolder = false;
        }
        int i = 5;
        while (!hasFolder && i > 0) {
            i--;
            // 读取播放文件夹失败，等待(防止同时操作文件夹)
            try {
                Thread.sleep(2000);
                recordPar = getLastOne(folderList);
                recordFile = getRecordFile(recordPar);
                if (recordFile == null) {
                    continue;
                }
                hasFolder = true;
                break;
            } catch (InterruptedException e) {
                log.error("SosUploadManager InterruptedException",e);
                continue;
            }
        }

        if (hasFolder) {
            // After the split, index 5 is overwritten with mNum, replacing the count read from the
            // file.
            recordText = FileManager.readFromSDCard(recordFile
                    .getAbsolutePath()).split("");
            recordText[5] = mNum + "";
            // 开始进行依次上传
            uploadSos();
        } else {
            log.error("record file is NULL");
        }
    }

    /**
     * Handles the server reply. On an OK status with flag "0", it vibrates for 300 ms, sets the
     * flag to "1" and rewrites the record file, so later uploads from this folder send nns_address
     * empty. Then, if StringUtil.isNull accepts the returned filename, the folder is moved out of
     * the cache and the chain stops; otherwise the sent file is deleted and uploadSos sends the
     * next one. A non-OK reply is only logged, which also stops the chain.
     */
    public void onProtocolMsg(int sid, JSONObject jObject) {
        switch (sid) {
        case Protocol.upload_sos:
            try {
                if (jObject.getString("status").equals(Protocol.PROTOCOL_OK)) {
                    if (recordText[4].equals("0")) {
                        // 振动提示
                        mVibrator = (Vibrator) context
                                .getSystemService(Context.VIBRATOR_SERVICE);

                        mVibrator.vibrate(300);
                        // ****位置文件中取得的镜头总数标志位位改为1并更新剩余次数****
                        recordText[4] = "1";
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(recordText[0]).append("");
                        buffer.append(recordText[1]).append("");
                        buffer.append(recordText[2]).append("");
                        buffer.append(recordText[3]).append("");
                        buffer.append(recordText[4]).append("");
                        buffer.append(recordText[5]);
                        FileManager.writeToSDCard(
                                currentFolder.getAbsolutePath(),
                                "URGENTLOCATIONINFO.txt", buffer.toString(),
                                false);
                        if (StringUtil.isNull(jObject.getString("filename"))) {
                            log.error("服务器返回文件名为空（无剩余次数）" + jObject.toString());
                            // The target is the folder path with ".cache" plus a separator
                            // removed, so <user root>/.cache/recordvideos/x becomes <user
                            // root>/recordvideos/x and the folder leaves the upload queue.
                            renameFile(lastFile.getParentFile(), lastFile.getParent().replace(FileManager.PATH_CACHE + File.separator, ""));
                        } else {
                            // 删除文件
                            log.info("正在删除文件：" + lastFile.getAbsolutePath() + "->"
                                    + lastFile.delete());
                            // Each reply starts the next send, so only one file of the chain is in
                            // flight at a time.
                            uploadSos();
                        }
                    } else {
                        if (StringUtil.isNull(jObject.getString("filename"))) {
                            log.error("服务器返回文件名为空（无剩余次数）" + jObject.toString());
                            renameFile(lastFile.getParentFile(), lastFile.getParent().replace(FileManager.PATH_CACHE + File.separator, ""));
                        } else {
                            // 删除文件
                            log.info("正在删除文件：" + lastFile.getAbsolutePath() + "->"
                                    + lastFile.delete());
                            uploadSos();
                        }
                    }
                } else {
                    log.error("" + jObject.toString());
                }
            } catch (Exception e) {
                log.error("Exception", e);
            }
            break;
        }
    }

    /**
     * folder 下是否包含文件或文件夹
     */
    private boolean hasFiles(File folder) {
        // True only for an existing directory with at least one entry; each case that fails is
        // logged.
        boolean is = false;
        if (!folder.exists()) {
            log.info(new StringBuilder(folder.getAbsolutePath())
                    .append(" not exists").toString());
        } else if (!folder.isDirectory()) {
            log.info(new StringBuilder(folder.getAbsolutePath())
                    .append(" not Directory").toString());
        } else if (folder.listFiles().length <= 0) {
            log.info(new StringBuilder(folder.getAbsolutePath())
                    .append(" is Empty").toString());
        } else {
            is = true;
        }
        return is;
    }

    /**
     * Takes the last folder in the snapshot and then its last file, and sends it. A folder holding
     * only URGENTLOCATIONINFO.txt is finished: the record file and the folder are deleted and
     * uploadVideo rescans. An empty folder is deleted the same way. If a delete fails, the error
     * is logged and the chain stops.
     */
    private void uploadSos() {
        currentFolder = getLastOne(folderList);
        if (currentFolder == null) {
            log.info("currentFolder is Null");
        } else if (!currentFolder.isDirectory()) {
            log.info(currentFolder.getAbsoluteFile() + " not a folder");
        } else if (hasFiles(currentFolder)) {
            List<File> fileList = Arrays.asList(currentFolder.listFiles());
            lastFile = getLastVideoFile(fileList);
            if(lastFile == null && fileList.size() == 1){
                log.info("最后一个记录文件");
                File recodeFile = fileList.get(0);
                if(recodeFile.getName().equals("URGENTLOCATIONINFO.txt")){
                    // ***删除最后一个记录文件****
                    recordText = null;
                    log.info("删除最后一个记录文件->" + recodeFile.delete());
                    log.info("删除当前文件夹：" + currentFolder.getAbsolutePath());
                    if(currentFolder.delete()){
                        currentFolder = getLastOne(folderList);
                        // folderList is a fixed snapshot that still holds the deleted folder, so
                        // the rescan in uploadVideo is what moves on to another folder.
                        uploadVideo(context);
                        return;
                    }else{
                        log.error("delete " + currentFolder.getAbsolutePath() + " failed");
                    }
                }else{
                    log.error("unexpected file:" + recodeFile.getAbsolutePath());
                }
                return;
            }
            
            // No file was chosen yet, so it waits one second and runs the whole selection again.
            if (lastFile == null) {
                // 稍后重试
                try {
                    Thread.sleep(1000);
                    uploadSos();
                    return;
                } catch (InterruptedException e) {
                    log.error("InterruptedException",e);
                }
            }

            if (lastFile.isDirectory()) {
                log.error(lastFile.getAbsoluteFile() + " not a file");
            } else {
                sendFile(lastFile);
            }
        } else {// 当前文件夹已空
            log.info("当前文件夹无文件：" + currentFolder.getAbsolutePath());
            // ***删除当前文件夹****
            recordText = null;
            if(currentFolder.delete()){
                currentFolder = getLastOne(folderList);
                uploadVideo(context);
            }else{
                log.error("delete " + currentFolder.getAbsolutePath() + " failed");
            }
        }
    }
    /**
     * Creates the target's parent folders first, then moves f to the new path; the result of
     * renameTo is returned.
     */
    private boolean renameFile(File f,String name){
        File to = new File(name);
        if(!to.getParentFile().exists()){
            to.getParentFile().mkdirs();
        }
        log.info("rename:" + f.getAbsolutePath() + "" + name);
        return f.renameTo(new File(name));
    }
    /**
     * 获取列表中的最后一个文件
     * 
     * @param folderList
     * @return
     */
    private File getLastOne(List<File> folderList) {
        // Returns null for an empty list, which uploadSos checks before using the folder.
        int size = folderList.size();
        if (size <= 0) {
            return null;
        } else {
            return folderList.get(size - 1);
        }
    }

    /**
     * 获取文件夹下最后一个视频文件
     * 
     * @param lastFileList
     * @return
     */
    private File getLastVideoFile(List<File> lastFileList) {
        // Scans from the end and returns the first entry that passes the suffix check, or null
        // when none does or the list is empty.
        int size = lastFileList.size();
        if (size <= 0) {
            return null;
        }else{
            File f;
            for(int i = size - 1; i >= 0;i --){
                f = lastFileList.get(i);
                if (f.getAbsolutePath().endsWith("")) {
                    log.info("uploading file:" + f.getAbsolutePath());
                    return f;
                }
            }
            return null;
        }
    }

    /**
     * Returns the record file inside folder, or null when it does not exist; both callers treat
     * null as "not ready".
     */
    private File getRecordFile(File folder) {
        File recordFile = new File(folder.getAbsolutePath(),
                "URGENTLOCATIONINFO.txt");
        if (recordFile == null || !recordFile.exists()) {
            log.error("URGENTLOCATIONINFO.txt is null");
            recordFile = null;
        }
        return recordFile;
    }

    /**
     * Makes sure recordText holds six fields, rereading them from the file's own folder if not,
     * and returns without sending when the record file is missing or has a different field count.
     * When the flag at index 4 is not "0", nns_address is sent empty instead of index 0. With
     * sosType 1 the file path goes with the request; otherwise only the JSON is sent. Exceptions
     * are logged.
     */
    private void sendFile(File file) {
        String currentFile = file.getAbsolutePath();
        if (recordText == null || recordText.length != 6) {
            // 重新读取
            File recordPath = getRecordFile(file.getParentFile());
            if (recordPath == null) {
                return;
            } else {
                recordText = FileManager.readFromSDCard(
                        recordPath.getAbsolutePath()).split("");
                log.info("recordText:" + recordText.toString());
                if(recordText == null || recordText.length != 6){
                    log.error("wrong recordText:" + recordText.toString());
                    return;
                }
            }
        }
        JSONObject jObject = new JSONObject();
        try {
            if (!recordText[4].equals("0")) {
                jObject.put("nns_emergency_phone", "");
                jObject.put("", sosType + "");
                jObject.put("nns_address", "");
                jObject.put("", "");
                jObject.put("nns_remote_call_user", recordText[2]);
                jObject.put("", recordText[3]);
            } else {
                jObject.put("nns_emergency_phone", "");
                jObject.put("", sosType + "");
                jObject.put("nns_address", recordText[0]);
                jObject.put("", recordText[1]);
                jObject.put("nns_remote_call_user", recordText[2]);
                jObject.put("", recordText[3]);
            }
            if (sosType == 1) {
                AppEngine.getInstance().getProtocolSendUtil()
                        .uploadSos(jObject, currentFile);
            } else {
                AppEngine.getInstance().getProtocolSendUtil()
                        .uploadSos(jObject, null);
            }
        } catch (Exception e) {
            log.error("JSONException",e);
        }
    }
}
