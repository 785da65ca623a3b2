package com.alnevia.sportrecord.fileutil;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileManager {

    /** The string constant is used to specify path.*/
    public final static String FILEPATH_NAME = "SportRecord";

    /** Determine whether SDCard is mounted or not.*/
    public static boolean hasSDCard() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /** Get absolute file path.*/
    public static String getRootFilePath() {
        // With storage mounted the result ends in a separator; the fallback ends in "/data/".
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator;
        } else {
            return Environment.getDataDirectory().getAbsolutePath() + "/data/";
        }
    }

    /**Get log path.*/
    public static String getLogPath(String code) {
        // Only the mounted branch ends with a separator; the other result has none after code.
        if (hasSDCard()){
            return  getRootFilePath() + FILEPATH_NAME + File.separator + "Log" + File.separator + code + File.separator;
        }else{
            return getRootFilePath() + FILEPATH_NAME + File.separator + "Log" + File.separator + code;
        }
    }

    /**Get image path.*/
    public static String getImagePath() {
        if (hasSDCard()){
            return  getRootFilePath() + FILEPATH_NAME + File.separator + ".SportRecordImages" + File.separator ;
        }else{
            return getRootFilePath() + FILEPATH_NAME + File.separator + ".SportRecordImages" + File.separator;
        }
    }

    /**Get trackLocation path.*/
    public static String getTrackLocationPath() {
        // As with the log path, only the mounted branch adds a trailing separator after the
        // file name.
        if (hasSDCard()){
            return  getRootFilePath() + FILEPATH_NAME + File.separator + "pendingTrackData.txt" + File.separator ;
        }else{
            return getRootFilePath() + FILEPATH_NAME + File.separator + "pendingTrackData.txt";
        }
    }


    /*
     * Get the file size
     *
     * @param File
     *            file
     * @return size in megabytes, 0 on error
     */
    public static double getFileSizes(File f) {
        // Stays 0 when the file cannot be opened or read; available() gives the bytes readable
        // without blocking.
        double s = 0;
        try {
            FileInputStream fis = new FileInputStream(f);
            s = FormetFileSize(fis.available());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;

    }

    /*
     * Calculate the file size
     *
     * @param fileS
     *            file size in bytes
     *
     * @return size in megabytes
     */
    public static double FormetFileSize(long fileS) {
        double fileSizeString = 0;
        // Divides by 1024 * 1024, e.g. 1572864 bytes gives 1.5.
        fileSizeString = fileS / 1048576.0;
        return fileSizeString;
    }


    /**
     *
     * Delete the files.
     *
     * @param path the file path
     */
    public static void deleteFiles(List<String> path) {
        // Missing paths are skipped and the result of delete is ignored; a null list throws.
        for(int  i=0;i<path.size();i++){
            File file=new File(path.get(i));
            if(file.exists()){
                file.delete();
            }

        }
    }

  
    /*
     * Writes the stream to a file in the image directory and returns its path
     */
    public static String writeToFile(String fileName, InputStream is) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream bos = null;
        try {
            File fileImagePath = new File(getImagePath());
            // Creates the image directory and any parents before the output file is opened.
            if (!fileImagePath.exists()) {
                fileImagePath.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(getImagePath()
                    + fileName);
            inputStream = new BufferedInputStream(is);
            bos = new BufferedOutputStream(fileOutputStream);
            byte[] data = new byte[1024];
            int length = -1;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = inputStream.read(data)) != -1) {
                bos.write(data, 0, length);
            }
            return getImagePath() + fileName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered wrapper also closes the caller's stream is.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return getImagePath() + fileName;
    }
}
