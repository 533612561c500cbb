package com.torraren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity {
    public static final int TASK_LOOP_COMPLETE = 0;
    static final String UNZIP_DONE = "/Android/obb/com.brother7.onionknight/qqes.done";
    ProgressDialog pd;
    boolean initFailed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pd = ProgressDialog.show(MainActivity.this, "7723破解", "首次运行游戏需要初始化，请耐心等待", true, false);

        Thread finishInitOBB = new Thread(){
            @Override
            public void run() {
                try {
                    if(!fileIsExists()){
                        unZip();
                    }

                    } catch (IOException e) {
                    e.printStackTrace();
                    initFailed = true;
                } finally {
                    // Sent in finally, so the dialog is dismissed even when extraction throws.
                    messageListener.sendEmptyMessage(TASK_LOOP_COMPLETE);
                }
            }
        };

        finishInitOBB.start();


    }

    private Handler messageListener = new Handler(){
        public void handleMessage(Message msg) {
            // sendEmptyMessage leaves arg1 at 0, so this matches TASK_LOOP_COMPLETE, which is also
            // 0.
            switch (msg.arg1) {
                case TASK_LOOP_COMPLETE:
                    pd.dismiss();
                    if (initFailed) {
                        Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    }
                    startActivity(new String[]{"com.brother7.onionknight","com.unity3d.player.UnityPlayerNativeActivity"});
                    break;
            }
        }
    };


    public boolean fileIsExists() {
        boolean flag = false;
        try {
            File f = new File(getSDPath() + UNZIP_DONE);
            if (f.exists()) {
                flag = true;
            }else{
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public static String getSDPath() throws IOException {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        } else {
            throw new IOException("sd卡不存在");
        }
        return sdDir.toString();
    }




    private void startActivity(String[] componentname) {
        Intent intent = new Intent();
        try {
            intent.setComponent(new ComponentName(componentname[0], componentname[1]));
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts the other package in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();  //杀死当前Activity;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "启动游戏失败", Toast.LENGTH_LONG).show();
        }
    }

    public void unZip() throws IOException {
        // Entries are extracted under the storage root.
        String path = getSDPath() + '/';
        File sdDir = new File(path);
        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }
        ZipInputStream inZip = new ZipInputStream(getAssets().open("qqes.zip"));
        try {
            ZipEntry zipEntry = inZip.getNextEntry();
            // This is a 1 MiB buffer (1048576 bytes), reused for every entry.
            byte[] buf = new byte[1024 * 1024];
            while (zipEntry != null) {
                // 获取文件名
                if (!zipEntry.isDirectory()) {
                    File file = new File(path + File.separator
                            + (zipEntry.getName()));
                    file.createNewFile();

                    // 读取文件内容并写入
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int num;
                        // read returns -1 at the end of the current entry, which ends this file.
                        while ((num = inZip.read(buf)) > 0) {
                            out.write(buf, 0, num);
                        }
                    } finally {
                        out.close();
                    }
                } else {
                    // 如果是目录的话，创建
                    File filedir = new File(path + File.separator
                            + (zipEntry.getName()));
                    // mkdir creates one level only. Each parent must already exist, so directory
                    // entries have to come before their contents.
                    filedir.mkdir();
                }
                zipEntry = inZip.getNextEntry();
            }
        } finally {
            inZip.close();
        }
        new File(path + UNZIP_DONE).createNewFile();
    }



}
