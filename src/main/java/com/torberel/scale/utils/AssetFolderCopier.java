/*
 * Recursively copies a folder from the APK's assets into a directory on disk. It lists the asset
 * folder and skips the copy when the target already holds as many entries as the folder has. For
 * each entry it checks whether it is a directory by trying to open it, then either recurses or
 * streams the bytes in 32 KB chunks. An IOException stops the remaining entries at that level and
 * is only printed.
 */
package com.torberel.scale.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFolderCopier {
    private static final String TAG = "AssetFolderCopier";
    private static final int BUFFER_SIZE = 32 * 1024;
    /**
     * 从资产中的文件夹复制到目标文件夹中
     * @param context
     * @param assetsFolderName 从资产中要复制文件的资产文件夹，空表示所有子文件都在根目录中。
     * @param folderPath 目标目录
     */
    public static void copyAssetsFolder(Context context,String assetsFolderName, String folderPath) {
        AssetManager assetManager = context.getAssets();
        String[] assets = null;

        try {
            assets = assetManager.list(assetsFolderName);

            // 没有资源档案
            if (assets==null){
                LogUtils.e(TAG,"没有资源文件");
                return;
            }

            File file = new File(folderPath);

            // 目录不存在，创建目录
            if (!file.exists())
                file.mkdirs();
            // 目标目录中的文件数与资源数相同，视为已复制
            if (file.list().length == assets.length){
                LogUtils.d(TAG,"已经复制了，直接退出");
                return;
            }
            for (String item : assets) {
                // An empty folder name means the asset root, so no slash is added: "" and "a.txt"
                // give "a.txt", while "web" and "a.txt" give "web/a.txt".
                String assets_path =(assetsFolderName.equals("")? item : assetsFolderName + "/" + item);

                String new_path = folderPath + File.separator + item;

                // 递归调用
                if (isAssetDirectory(assetManager,assets_path)){
                    // Recurses with the nested target path, e.g. folderPath "/x" and item "css"
                    // give "/x/css".
                    copyAssetsFolder(context,assets_path,new_path);
                } else {
                    try (
                         InputStream inputStream = assetManager.open(assets_path);
                         FileOutputStream fos = new FileOutputStream(new_path)){
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);

                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any asset that fails to open, whatever the cause, is treated as a directory; one that opens
     * is closed at once and treated as a file.
     */
    private static boolean isAssetDirectory(AssetManager assetManager, String path) {
        try (
                InputStream inputStream = assetManager.open(path);
        ){
        }    catch (IOException e) {
            /*
             * 打不开时视为文件夹
             */
            return true;
        }
        return false;
    }
}
