/*
 * Keeps one serialized object in a file named "person" under the app's files directory.
 * object2File replaces the stored object and file2Object returns it, or null if anything fails.
 * All errors are printed rather than thrown, so callers learn of a failure only through a null
 * result.
 */
package com.pd.cowoutletplugin.util;

import com.pd.jlm.engine.AppEngine;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 将人员信息写入文件缓存
 */

public class Object2FileUtils
{
    private static final String fileName="person";
    private static File savePersonCache;
    public static void initSaveDir(){
        // In the app's own files, where no other app can replace what file2Object deserializes.
        File superFile=new File(AppEngine.getInstance().getContext().getFilesDir(), "D5Home/SavePersonCache");
        // The result of mkdirs is ignored; if the folder can't be made, createNewFile throws an
        // IOException that is only printed, and later reads and writes then fail inside their own
        // catch blocks.
        superFile.mkdirs();
        savePersonCache=new File(superFile, fileName);
        if (!savePersonCache.exists()) {
            try {
                savePersonCache.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeStream(Closeable stream){
        if(stream!=null){
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 将人员信息存入缓存中
     * 
     * @param object
     * 
     */
    public static void object2File(Object object)
    {
        FileOutputStream fileOutputStream=null;
        ObjectOutputStream objectOutputStream=null;
        // Either public method may run first, because each one sets up the shared file reference
        // on demand, so no separate setup call is needed.
        if(savePersonCache==null)
        {
            initSaveDir();
        }
        try
        {
            fileOutputStream = new FileOutputStream(savePersonCache);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);

        } catch (IOException e)
        {
            e.printStackTrace();
        }
        finally {
            closeStream(objectOutputStream);
            closeStream(fileOutputStream);
        }
    }

    public static Object file2Object()
    {
        FileInputStream fileInputStream=null;
        ObjectInputStream objectInputStream=null;
        Object object=null;
        if(savePersonCache==null)
        {
            initSaveDir();
        }
        try
        {
            fileInputStream=new FileInputStream(savePersonCache);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // A ClassNotFoundException, raised when the stored class can no longer be loaded, is
            // printed and gives null, as does any read failure.
            object=objectInputStream.readObject();

        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally {
            closeStream(objectInputStream);
            closeStream(fileInputStream);
        }
        return object;
    }


}
