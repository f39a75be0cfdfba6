// Stand-in for the product's news server (news NewsRestClient / NewsFileRestClient):
// GET /pre.do?alias=mip.news.* for the four tab lists, the carousel,
// article and notice details, comments (list and add) and search; GET /mas-api/proxy for
// attachment conversion (alias md.x2pr.file: page image URLs) and download
// (alias mip.attachment.download); what it hands out: GET /img/<name>.png (a row's picture,
// picURL) and GET /mas-api/page?fdId=..&page=.. (a converted attachment's page, a one-page PDF). Articles and
// notices live in memory; tests add them.
package com.branoro.stub.modules;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsEndpoints {

    private final Gson gson = new Gson();
    private final String baseUrl;
    private int nextId = 1;

    public static final class Attachment {
        public final String fdId;
        public final String fileName;
        public final String fileType;
        public final byte[] content;
        /** pages the conversion gives (0: not convertible) */
        public final int pages;

        Attachment(String fdId, String fileName, String fileType, byte[] content, int pages) {
            this.fdId = fdId;
            this.fileName = fileName;
            this.fileType = fileType;
            this.content = content;
            this.pages = pages;
        }
    }

    public static final class Doc {
        public final String fdId;
        /** "in", "out", "notice", "head" (carousel) or "recommend" */
        public final String channel;
        public final String title;
        public final String content;
        public final String creator;
        public final String created;
        public final String picURL;
        public int hits;
        public final List<Attachment> files = new ArrayList<>();
        public final List<Map<String, Object>> comments = new ArrayList<>();

        Doc(String fdId, String channel, String title, String content, String creator, String created, String picURL) {
            this.fdId = fdId;
            this.channel = channel;
            this.title = title;
            this.content = content;
            this.creator = creator;
            this.created = created;
            this.picURL = picURL;
        }
    }

    final Map<String, Doc> docs = new LinkedHashMap<>();
    final Map<String, Attachment> attachments = new LinkedHashMap<>();

    public NewsEndpoints(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public synchronized Doc addDoc(String channel, String title, String content, String creator, String picURL) {
        Doc d = new Doc(String.valueOf(nextId++), channel, title, content, creator, now(), picURL);
        docs.put(d.fdId, d);
        return d;
    }

    public synchronized Attachment addAttachment(Doc doc, String fileName, String fileType, byte[] content, int pages) {
        Attachment a = new Attachment("f" + (nextId++), fileName, fileType, content, pages);
        doc.files.add(a);
        attachments.put(a.fdId, a);
        return a;
    }

    /** Takes a channel's articles off its list (e.g. "head": the carousel shows none until more are added). */
    public synchronized void clear(String channel) {
        docs.values().removeIf(d -> d.channel.equals(channel));
    }

    public synchronized List<Map<String, Object>> comments(String fdId) {
        Doc d = docs.get(fdId);
        return d == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(d.comments);
    }

    private List<Doc> channel(String channel) {
        List<Doc> list = new ArrayList<>();
        for (Doc d : docs.values()) if (d.channel.equals(channel)) list.add(0, d);
        return list;
    }

    private static <T> List<T> page(List<T> all, int pageNo, int rowSize) {
        if (rowSize <= 0) rowSize = 10;
        int from = Math.max(0, (Math.max(1, pageNo) - 1) * rowSize);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + rowSize)));
    }

    private Map<String, Object> row(Doc d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fdId", d.fdId);
        m.put("title", d.title);
        m.put("picURL", d.picURL);
        m.put("themeImageUrl", d.picURL);
        m.put("createTime", d.created);
        m.put("commentsize", String.valueOf(d.comments.size()));
        if (d.channel.equals("head")) m.put("docType", "headline");
        return m;
    }

    private List<Map<String, Object>> rows(List<Doc> docs) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Doc d : docs) list.add(row(d));
        return list;
    }

    synchronized String pre(ModuleRequest r) {
        String alias = r.param("alias");
        int pageNo = r.params.containsKey("pageNo") ? r.intParam("pageNo", 1) : r.intParam("pageno", 1);
        int rowSize = r.params.containsKey("rowSize") ? r.intParam("rowSize", 10) : r.intParam("rowsize", 10);
        if (alias == null) return "[]";
        switch (alias) {
            case "mip.news.innernewslist":
                // the fdId names the column: "innews" or "outnews" (the innews_fdId / outnews_fdId settings)
                return gson.toJson(rows(page(channel("outnews".equals(r.param("fdId")) ? "out" : "in"), pageNo, rowSize)));
            case "mip.news.noticelist":
                return gson.toJson(rows(page(channel("notice"), pageNo, rowSize)));
            case "mip.news.head":
                return gson.toJson(rows(page(channel("head"), pageNo, rowSize)));
            case "mip.news.appCulMain":
                return gson.toJson(rows(page(channel("recommend"), pageNo, rowSize)));
            case "mip.news.details":
            case "mip.news.noticedetails": {
                Doc d = docs.get(r.param("fdId"));
                if (d == null) return "[]";
                d.hits++;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("docSubject", d.title);
                m.put("docCreateTime", d.created);
                m.put("docContent", d.content);
                m.put("docCreator", d.creator);
                m.put("docHits", String.valueOf(d.hits));
                List<Map<String, Object>> files = new ArrayList<>();
                for (Attachment a : d.files) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("fdId", a.fdId);
                    f.put("fileName", a.fileName);
                    f.put("fileType", a.fileType);
                    files.add(f);
                }
                m.put("fileList", files);
                List<Object> one = new ArrayList<>();
                one.add(m);
                return gson.toJson(one);
            }
            case "mip.news.commentTableList": {
                Doc d = docs.get(r.param("fdId"));
                if (d == null) return "[]";
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : page(d.comments, pageNo, rowSize)) {
                    Map<String, Object> m = new LinkedHashMap<>(c);
                    m.put("total", String.valueOf(d.comments.size()));
                    list.add(m);
                }
                return gson.toJson(list);
            }
            case "mip.news.addCommontTable": {
                Doc d = docs.get(r.param("fdId"));
                String text = r.param("fdCommentContent");
                if (d == null || text == null || text.trim().isEmpty()) return gson.toJson("存储失败");
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("loginName", r.param("fdLoginName"));
                c.put("creator", r.param("fdLoginName"));
                c.put("orgName", "");
                c.put("comment_date", now());
                c.put("comment", text);
                d.comments.add(0, c);
                return gson.toJson("存储成功");
            }
            case "mip.news.appCulSearch":
            case "mip.news.appBulletinSearch": {
                String key = r.param("subjectName");
                List<Doc> hits = new ArrayList<>();
                for (Doc d : docs.values()) {
                    boolean notice = d.channel.equals("notice");
                    if (notice == alias.equals("mip.news.appBulletinSearch") && key != null && d.title.contains(key)) hits.add(0, d);
                }
                return gson.toJson(rows(page(hits, pageNo, rowSize)));
            }
            default:
                return "[]";
        }
    }

    /** Returns the reply body; null means "download": the raw file. */
    synchronized Object proxy(ModuleRequest r) {
        Attachment a = attachments.get(r.param("fdId") != null ? r.param("fdId") : r.param("exParam"));
        if ("mip.attachment.download".equals(r.param("alias"))) {
            return a == null ? new byte[0] : a.content;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (a == null || a.pages == 0) {
            m.put("result", 0);
        } else {
            m.put("result", 1);
            List<Map<String, Object>> pages = new ArrayList<>();
            for (int i = 1; i <= a.pages; i++) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("url", baseUrl + "/mas-api/page?fdId=" + a.fdId + "&page=" + i);
                pages.add(p);
            }
            m.put("pages", pages);
        }
        return gson.toJson(m);
    }

    /** The picture of a picURL the lists hand out (e.g. "/img/r.png"), or null when no article has it. */
    synchronized byte[] picture(String picURL) {
        for (Doc d : docs.values()) {
            if (picURL.equals(d.picURL)) return png(320, 200, 0xFF000000 | (picURL.hashCode() & 0x7F7F7F), 0xFFFFFFFF);
        }
        return null;
    }

    /** Page n (from 1) of a converted attachment as the app's PDF screen opens it: a one-page PDF; null when there's no such page. */
    synchronized byte[] pagePdf(String fdId, int page) {
        Attachment a = fdId == null ? null : attachments.get(fdId);
        if (a == null || page < 1 || page > a.pages) return null;
        return pdf(a.fileName + " - page " + page + " of " + a.pages);
    }

    /** A one-page PDF (A4) showing one line of text. */
    static byte[] pdf(String text) {
        String line = "BT /F1 18 Tf 56 780 Td (" + text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                .replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + line.length() + " >>\nstream\n" + line + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A plain picture: a background with page-wide lines in the other colour, as a PNG. */
    static byte[] png(int width, int height, int background, int lines) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            boolean line = y > height / 8 && y < height * 7 / 8 && (y / 8) % 3 == 0;
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, line && x > width / 10 && x < width * 9 / 10 ? lines : background);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
