package com.branoro.news.rest.result;

import com.google.gson.Gson;

import java.util.List;

/**
 * An article or notice. Its attachments go to detail.html as a JSON string.
 */
public class DetailResult {
    public String docSubject;
    public String docCreateTime;
    public String docContent;
    public String docCreator;
    public String docHits;
    public List<FileItem> fileList;

    public String getFileList() {
        return fileList == null ? "[]" : new Gson().toJson(fileList);
    }

    public static class FileItem {
        public String fdId;
        public String fileName;
        public String fileType;
    }
}
