package com.branoro.map.sdk.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CordovaJsFillter {
    /**
     * Looks one level deep, at cordova.js files in rootDir and in its direct subdirectories other
     * than the excluded names. A null or missing root gives an empty list.
     */
    public static List<File> getCordovaJsFile(File rootDir) {
        List<File> list = new ArrayList<>();
        if(rootDir == null || !rootDir.exists()) {
            return list;
        }
        try {
            CordovaJsFillter.CordovaJsFilter cjf = new CordovaJsFillter.CordovaJsFilter();
            File[] files = rootDir.listFiles(cjf);//文件
            File[] files1 = rootDir.listFiles(new CordovaJsFillter.DirFilter()); //文件目录

            list.addAll(Arrays.asList(files));
            for (int i = 0; i < files1.length; i++) {
                list.addAll(Arrays.asList(files1[i].listFiles(cjf)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 过滤文件名包含cordova.js的
     */
    public static class CordovaJsFilter implements FilenameFilter {

        private String type = "cordova.js";

        @Override
        public boolean accept(File dir, String filename) {

            // Only the name is matched and dir is ignored, so any name containing "cordova.js"
            // passes, e.g. "cordova.js.map".
            File file = new File(filename);
            String fileName = file.getName();
            if (fileName.indexOf(type) != -1) {//过滤条件
                return true;
            }
            return false;

        }
    }


    /**
     * 只接受不在FILLTER_NAMES中的子目录
     */
    public static class DirFilter implements FilenameFilter {
        private static final String[] FILLTER_NAMES = {"css", "img", "js", "plugins"};

        @Override
        public boolean accept(File dir, String filename) {

            File file = new File(dir.getAbsolutePath(), filename);

            if (file.isDirectory()) {
                String name = file.getName();
                for (int i = 0; i < FILLTER_NAMES.length; i++) {
                    if (FILLTER_NAMES[i].equals(name)) {//在排除列表中，跳过
                        return false;
                    }
                }
                return true;

            }

            return false;


        }
    }
}
