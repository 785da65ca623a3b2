/*
 * Writes debug log lines and stores a track of location points as plain files. writeLog appends a
 * timestamped entry to one file per day. writeTrackLocation, readTrackLocation and
 * deleteTrackLocation share a single track file whose path comes from FileManager. Points are
 * stored one per line: writing splits the input on ';' and reading joins the lines back with ';'
 * after each, so "a;b" is written as two lines and read back as "a;b;".
 */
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
        // Nothing is written unless debug is exactly 1 and an SD card is present.
        if (debug == 1 && FileManager.hasSDCard()) {
            // The file name comes from today's date, so every entry from one day goes into the
            // same file.
            String fileName = Util.today() + "-workLog.txt";
            String saveData = Util.currentTimeHMS() + "\n";
            File logFile = new File(FileManager.getLogPath(fileName));
            try {
                if (!logFile.exists()) {
                    logFile.getParentFile().mkdirs();
                    logFile.createNewFile();
                }
                // The file is opened in append mode and encoded as UTF-8.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(	logFile, true), "UTF-8"));
                try {
                    writer.write(saveData + content + "\n");
                    writer.flush();
                } finally {
                    writer.close();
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
        // Becomes false on any exception while creating or writing the file.
        boolean flag = true;
        File trackFile = new File(FileManager.getTrackLocationPath());
        try {
            if (!trackFile.exists()) {
                trackFile.getParentFile().mkdirs();
                trackFile.createNewFile();
            }
            // Appends to the existing points and uses the platform default charset, unlike
            // writeLog's UTF-8.
            BufferedWriter writer =
                    new BufferedWriter(new OutputStreamWriter(new FileOutputStream(trackFile, true)));
            // 换行分隔，方便解析
            String[] splits = str.split(";");
            // String.split drops trailing empty pieces, so "a;b;" writes two lines, while "a;;b"
            // writes a blank line between them.
            try {
                for(int i= 0; i<splits.length; i++ ){
                    writer.write(splits[i] + "\n");
                }
                writer.flush();
            } finally {
                writer.close();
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
                // An empty file returns null, the same as a missing file.
                if (file.length() <= 0) {
                    return result;
                }
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
                BufferedReader br = new BufferedReader(isr);
                String strLine = "";
                try {
                    while ((strLine = br.readLine()) != null) {
                        // Appending ';' after each line restores the separator that
                        // writeTrackLocation split on and leaves a trailing one.
                        sBuffer.append(strLine + ";");
                    }
                } finally {
                    br.close();
                    isr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A read error returns null and discards any lines already read.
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
        File trackFile = new File(FileManager.getTrackLocationPath());
        if (trackFile.exists()) {
            trackFile.delete();
        }
    }
}
