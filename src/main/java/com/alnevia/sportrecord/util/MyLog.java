package com.alnevia.sportrecord.util;

import com.alnevia.sportrecord.fileutil.FileManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MyLog {
    /**
     * 写日志到文件中
     * @param content
     */
    public static void writeLog(String content, int debug) {
        if (debug == 1 && FileManager.hasSDCard()) {
            String fileName = Util.today() + "-workLog.txt";
            String saveData = Util.currentTimeHMS() + "\n";
            File localModelCommandFile = new File(FileManager.getLogPath(fileName));
            try {
                if (!localModelCommandFile.exists()) {
                    localModelCommandFile.getParentFile().mkdirs();
                    localModelCommandFile.createNewFile();
                }
                BufferedWriter localOutputStreamWriter = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(	localModelCommandFile, true), "UTF-8"));
                try {
                    localOutputStreamWriter.write(saveData + content + "\n");
                    localOutputStreamWriter.flush();
                } finally {
                    localOutputStreamWriter.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写轨迹日志到文件中
     * @param str
     */
    public static boolean writeTrackLocation(String str) {
        boolean flag = true;
        File motionTimeFile = new File(FileManager.getTrackLocationPath());
        try {
            if (!motionTimeFile.exists()) {
                motionTimeFile.getParentFile().mkdirs();
                motionTimeFile.createNewFile();
            }
            BufferedWriter localOutputStreamWriter =
                    new BufferedWriter(new OutputStreamWriter(new FileOutputStream(motionTimeFile, true)));
            // 换行分隔，方便解析
            String[] splits = str.split(";");
            try {
                for(int i= 0; i<splits.length; i++ ){
                    localOutputStreamWriter.write(splits[i] + "\n");
                }
                localOutputStreamWriter.flush();
            } finally {
                localOutputStreamWriter.close();
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public static String readTrackLocation() {
        String result = null;

        // 打开文件
        File file = new File(FileManager.getTrackLocationPath());
        if (file.exists()) {
            StringBuffer sBuffer = new StringBuffer();
            try {
                if (file.length() <= 0) {
                    return result;
                }
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
                BufferedReader br = new BufferedReader(isr);
                String strLine = "";
                try {
                    while ((strLine = br.readLine()) != null) {
                        sBuffer.append(strLine + ";");
                    }
                } finally {
                    br.close();
                    isr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            result = sBuffer.toString();
        }

        return result;
    }
    /**
     * 删除轨迹日志
     */
    public static void deleteTrackLocation(){
        File motionTimeFile = new File(FileManager.getTrackLocationPath());
        if (motionTimeFile.exists()) {
            motionTimeFile.delete();
        }
    }
}
