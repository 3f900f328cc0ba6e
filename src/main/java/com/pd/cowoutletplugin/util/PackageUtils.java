/*
 * Reads version data from PackageManager: this app's version name and version code, or the version
 * code of any named package. Each call queries PackageManager again. A missing package gives null
 * for the name and 0 for the code.
 */
package com.pd.cowoutletplugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 有关软件包信息的工具类。
 * 
 */
public class PackageUtils
{
    /**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context)
    {
        // 出错以后的返回值为null
        String version = null;
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取versionCode
     */
    public static int getVersionCode(Context context)
    {
        // 主逻辑，出错的时候默认版本0
        int versionCode = 0;
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static int getVersionCode(Context context, String pkName)
    {
        // 主逻辑，出错的时候默认版本0
        int versionCode = 0;
        try
        {
            // For a package that is not installed, NameNotFoundException is caught, so a result of
            // 0 also means "not installed" and looks the same as a real code of 0.
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkName,
                    0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

}
