/*
 * Writes text to log files. Two methods put a time string into time.txt under
 * StaticField.LOG_PATH: one replaces the file's content and the other appends to it. Two more
 * append any content to a named file in a chosen charset, one adding a line separator and one not.
 * Each call opens, writes and closes its own stream, so calls share no state, and failures are
 * printed rather than thrown.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import com.cmcc.healthcare.android.independence.app.http.StaticField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PrintTimeLogUtil {
    public static void printTime(String time){
        // The path is built by plain concatenation, so LOG_PATH must end with a separator for
        // time.txt to land inside that directory.
        File mFile = new File(StaticField.LOG_PATH+"time.txt");
        try {
            // The stream is opened without the append flag, so each call replaces whatever
            // time.txt held; pritnTimeAdd is the appending variant.
            FileOutputStream outputStream = new FileOutputStream(mFile);
            try {
                outputStream.write((time+"\n").getBytes());
            } finally {
                outputStream.close();
            }

        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void pritnTimeAdd(String time) {
        FileWriter fw = null;
        try {
            // 如果文件存在，则追加内容；如果文件不存在，则创建文件
            fw = new FileWriter(StaticField.LOG_PATH+"time.txt", true);
            try {
                fw.write(time + "\n");
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void fileChaseFOS(String fileName,String content,String charSet){
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(fileName, true);
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException. It is reported by the catch below, and the finally block still closes
            // the fos that was already opened.
            osw = new OutputStreamWriter(fos,charSet);
            osw.write(content + System.getProperty("line.separator"));
        } catch (IOException e) {
            System.err.println("写入文件"+fileName+"失败！" +e.getMessage());
        }finally{
            try {
                if (osw != null){
                    // The writer is closed first so its buffered characters are flushed into fos
                    // before the underlying stream closes.
                    osw.close();
                }
                if (fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void fileChaseNo(String fileName,String content,String charSet){
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(fileName, true);
            osw = new OutputStreamWriter(fos, charSet);
            // Unlike fileChaseFOS, no line separator is added, so successive calls with "a" and
            // "b" leave "ab" in the file.
            osw.write(content);
        } catch (IOException e) {
            System.err.println("文件写入失败！" + e.getMessage());
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
