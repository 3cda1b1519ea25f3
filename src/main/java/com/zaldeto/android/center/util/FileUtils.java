/*
 * Lists the files directly inside one directory, newest name first, and returns null instead of an
 * empty list.
 */
package com.zaldeto.android.center.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * 目录下所有文件（不含子目录）的绝对路径，按文件名倒序（录音等文件名以时间开头，最新的在前）
     *
     * @param dirPath 目录
     * @return 目录不存在或没有文件时为 null
     */
    public static List<String> getFilesAllName(String dirPath) {
        if (dirPath == null) {
            return null;
        }
        // listFiles returns null when the path is not a directory or cannot be read.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        // File compares by path, and all entries share one parent, so this orders by name
        // descending, for example "b.m4a" before "a.m4a".
        Arrays.sort(files, Collections.reverseOrder());
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        // Callers must check for null, since a directory holding only subdirectories also gives
        // null.
        return paths.isEmpty() ? null : paths;
    }
}
