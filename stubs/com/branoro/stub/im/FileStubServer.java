// Stand-in for the product's IM file server, started by ImStubServer and
// named in its login reply. Frames as on the IM channel; the body is [sq:2][cmd:1][protobuf] with
// the app's FileCmdType and IMFile messages. Upload: IMSendFileReq -> IMSendFileRsp(taskId), then
// IMFilePullDataReq for each chunk until the size is reached, then IMFileState(DONE). Download:
// IMReceiveFileReq -> IMReceiveFileRsp, then IMFilePullDataReq -> IMFilePullDataRsp per chunk.
// Files are kept in memory under their taskId. No thumbnails are made: a thumbnail request gets
// the file itself.
package com.branoro.stub.im;

import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.type.FileCmdType;
import com.branoro.im.sdk.type.TransmissionType;
import com.branoro.im.sdk.util.ProtoSerializer;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FileStubServer {

    private static final int CHUNK = 50000;

    private ServerSocket serverSocket;
    private volatile boolean running;
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final AtomicInteger taskIds = new AtomicInteger(1);
    private final AtomicInteger sq = new AtomicInteger(1);

    static final class StoredFile {
        String taskId;
        String fileName;
        String md5;
        long fileSize;
        String fromUserId;
        String toUserId;
        IMFile.FileType transMode = IMFile.FileType.FILE_TYPE_OFFLINE;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        volatile boolean complete;
    }

    public FileStubServer() {
    }

    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(ImStubServer.HOST));
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket socket = serverSocket.accept();
                        socket.setTcpNoDelay(true);
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "file-stub-session");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (running) ImStubServer.log("file accept failed: " + e);
                    }
                }
            }
        }, "file-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    /** True when a complete upload is stored under this taskId. */
    public boolean hasFile(String taskId) {
        StoredFile f = taskId == null ? null : files.get(taskId);
        return f != null && f.complete;
    }

    /** The bytes of a complete upload, or null. */
    public byte[] getFileData(String taskId) {
        StoredFile f = files.get(taskId);
        return f != null && f.complete ? f.data.toByteArray() : null;
    }

    private void serve(Socket socket) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            ImFrames.Frame frame;
            while ((frame = ImFrames.read(in)) != null) {
                if (frame.body.length < 3) continue;
                int reqSq = ((frame.body[0] & 0xff) << 8) | (frame.body[1] & 0xff);
                FileCmdType cmd = FileCmdType.valueOf(frame.body[2]);
                byte[] pb = Arrays.copyOfRange(frame.body, 3, frame.body.length);
                handle(out, reqSq, cmd, pb);
            }
        } catch (IOException e) {
            if (running && !socket.isClosed()) ImStubServer.log("file session ended: " + e);
        } finally {
            ImFrames.closeQuietly(in);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(OutputStream out, int reqSq, FileCmdType cmd, byte[] pb) throws IOException {
        switch (cmd) {
            case IMSendFileReq: {
                IMFile.IMSendFileReq req = IMFile.IMSendFileReq.parseFrom(pb);
                StoredFile f = new StoredFile();
                f.taskId = "task" + taskIds.getAndIncrement() + "_" + Long.toHexString(System.nanoTime());
                f.fileName = req.getFileName();
                f.md5 = req.getFileMd5();
                f.fileSize = req.getFileSize();
                f.fromUserId = req.getFromUserId();
                f.toUserId = req.getToUserId();
                f.transMode = req.getTransMode();
                files.put(f.taskId, f);
                send(out, reqSq, FileCmdType.IMSendFileRsp, IMFile.IMSendFileRsp.newBuilder()
                        .setTaskId(f.taskId).setResultCode(0).setFromUserId(f.fromUserId)
                        .setFileName(f.fileName).setFileSize(f.fileSize).build());
                pullNext(out, f);
                break;
            }
            case IMFilePullDataRsp: {
                IMFile.IMFilePullDataRsp rsp = IMFile.IMFilePullDataRsp.parseFrom(pb);
                StoredFile f = files.get(rsp.getTaskId());
                if (f == null || f.complete) break;
                if (rsp.getResultCode() != 0 || rsp.getOffset() != f.data.size()) {
                    send(out, sq.getAndIncrement(), FileCmdType.IMFileState, IMFile.IMFileState.newBuilder()
                            .setTaskId(f.taskId).setState(IMFile.ClientFileState.CLIENT_FILE_ERROR).build());
                    files.remove(f.taskId);
                    break;
                }
                rsp.getFileData().writeTo(f.data);
                pullNext(out, f);
                break;
            }
            case IMReceiveFileReq: {
                IMFile.IMReceiveFileReq req = IMFile.IMReceiveFileReq.parseFrom(pb);
                StoredFile f = files.get(req.getTaskId());
                IMFile.IMReceiveFileRsp.Builder rsp = IMFile.IMReceiveFileRsp.newBuilder().setTaskId(req.getTaskId());
                if (f == null || !f.complete) {
                    rsp.setResultCode(404);
                } else {
                    rsp.setResultCode(0).setTransMode(f.transMode).setFileName(f.fileName)
                            .setFileSize(f.fileSize).setFromUserId(f.fromUserId);
                }
                send(out, reqSq, FileCmdType.IMReceiveFileRsp, rsp.build());
                break;
            }
            case IMFilePullDataReq: {
                IMFile.IMFilePullDataReq req = IMFile.IMFilePullDataReq.parseFrom(pb);
                StoredFile f = files.get(req.getTaskId());
                IMFile.IMFilePullDataRsp.Builder rsp = IMFile.IMFilePullDataRsp.newBuilder()
                        .setTaskId(req.getTaskId()).setUserId(req.getUserId()).setOffset(req.getOffset());
                if (f == null || !f.complete || req.getOffset() < 0 || req.getOffset() > f.fileSize || req.getDataSize() < 0) {
                    rsp.setResultCode(404);
                } else {
                    byte[] all = f.data.toByteArray();
                    int from = (int) req.getOffset();
                    int to = (int) Math.min(all.length, from + (long) req.getDataSize());
                    rsp.setResultCode(0).setFileData(ByteString.copyFrom(all, from, to - from));
                }
                send(out, reqSq, FileCmdType.IMFilePullDataRsp, rsp.build());
                break;
            }
            default:
                ImStubServer.log("file server: unhandled command " + cmd);
        }
    }

    /** Asks the uploader for the next chunk, or reports the upload done. */
    private void pullNext(OutputStream out, StoredFile f) throws IOException {
        long offset = f.data.size();
        if (offset >= f.fileSize) {
            f.complete = true;
            send(out, sq.getAndIncrement(), FileCmdType.IMFileState, IMFile.IMFileState.newBuilder()
                    .setTaskId(f.taskId).setState(IMFile.ClientFileState.CLIENT_FILE_DONE).build());
            return;
        }
        int size = (int) Math.min(CHUNK, f.fileSize - offset);
        send(out, sq.getAndIncrement(), FileCmdType.IMFilePullDataReq, IMFile.IMFilePullDataReq.newBuilder()
                .setTaskId(f.taskId).setUserId(f.fromUserId).setTransMode(f.transMode)
                .setOffset(offset).setDataSize(size).build());
    }

    private void send(OutputStream out, int replySq, FileCmdType cmd, MessageLite message) throws IOException {
        byte[] body = ProtoSerializer.serialize(replySq & 0xffff, cmd, message);
        byte[] frame = ImFrames.frame(TransmissionType.PB, body, true);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }
}
