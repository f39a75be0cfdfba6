/*
 * Keeps one Netty TCP connection to a file server and pushes raw byte frames over it. Callers
 * queue frames with sendRequest(). send() flushes the shared queue when the channel is active and
 * writable, or starts a blocking connect() when there is no active channel. A successful connect()
 * then flushes whatever was queued in the meantime. reconnect() and retryConnect() rebuild the
 * link after failures; reconnect() also reports and discards every pending task in FileTaskHelper.
 * reSend() replays, through the file manager, the task snapshots that FileTaskHelper set aside
 * after a failed connection.
 */
package com.branoro.im.sdk.network.file;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.TrafficManager;
import com.branoro.im.sdk.manager.impl.FileManagerImpl;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.ChannelDispatchHandler;
import com.branoro.im.sdk.type.FileCmdType;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.util.concurrent.Future;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileSocketClient {
    private NioEventLoopGroup eventLoopGroup;
    private Bootstrap bootstrap;
    private ChannelFuture connectFuture;
    private String host = null;
    private int port = 0;
    private ChannelFutureListener connectListener = null;
    private static final int maxReconnectCount = 3;
    /**
     * Retries left for retryConnect(); a successful connect() or any flush in send() restores it
     * to 3.
     */
    private int reconnectCount = maxReconnectCount;
    /**
     * Frames waiting for a usable channel; a concurrent queue, so sendRequest() callers and the
     * connect path can add to it and drain it without a lock.
     */
    private Queue<byte[]> sendQueue = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Reassigned each time a channel is initialised, so it refers to the handler of the latest
     * connection; close() detaches it from this client.
     */
    private FileClientMsgHandler msgHandler;
    private Gson gson = new Gson();

    public FileSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
        initBootstrap();
    }

    private void initBootstrap() {
        // One thread serves this connection. connect() builds a new group and bootstrap when this
        // one reports it is shutting down or shut down.
        eventLoopGroup = new NioEventLoopGroup(1);
        try {
            bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.remoteAddress(new InetSocketAddress(host, port));
            bootstrap.handler(new ChannelInitializer() {
                @Override
                public void initChannel(Channel ch) throws Exception {
                    initPipeline((SocketChannel) ch);
                }
                public void initPipeline(SocketChannel channel) throws Exception {
                    // Outbound writes pass the handlers from last to first, so a byte[] from
                    // send() is turned into a buffer by ByteArrayEncoder before it reaches the
                    // traffic handler and ChannelDispatchHandler; inbound data goes first to last
                    // and ends at the message handler.
                    ChannelPipeline pipeline = channel.pipeline();
                    pipeline.addLast(new ChannelDispatchHandler());
                    TrafficManager trafficManager = MIMClient.getManager(TrafficManager.class);
                    pipeline.addLast(trafficManager.getHandler());
                    pipeline.addLast(new ByteArrayEncoder());
                    msgHandler = new FileClientMsgHandler(FileSocketClient.this);
                    pipeline.addLast(msgHandler);
                }

                @Override
                public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                    super.channelRead(ctx, msg);
                }

                @Override
                public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
                    super.channelReadComplete(ctx);
                }

                @Override
                public void channelActive(ChannelHandlerContext ctx) throws Exception {
                    super.channelActive(ctx);
                }
            });
            connectListener = new ChannelFutureListener() {

                @Override
                public void operationComplete(ChannelFuture f) throws Exception {
                    onConnectResult(f);
                }

                // Only logs the outcome; connect() itself decides what follows from the result.
                public void onConnectResult(ChannelFuture future) throws Exception {
                    if (!future.isSuccess()) {
                        MLog.e("FileBean ============= ChannelFutureListener connect failed");
                    } else {
                        MLog.i("FileBean ============= ChannelFutureListener connect successfully");
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            // If setup throws, the new thread group is released, so the next connect() sees it
            // shutting down and builds everything again.
            eventLoopGroup.shutdownGracefully();
        }
    }

    public void connect() {
        try {
            if(eventLoopGroup.isShuttingDown()) {
                initBootstrap();
            }

            MLog.d("FileBean ============= FileSocketClient: Socket try connect host: " + host + " port: " + port);
            // addListener logs the outcome; sync() blocks the calling thread until the attempt
            // finishes and rethrows a failure, which the catch blocks below log.
            connectFuture = bootstrap.connect().addListener(connectListener).sync();
            if (connectFuture.isSuccess()) {
                // A success restores the retry budget and sends the frames queued while the link
                // was down.
                reconnectCount = maxReconnectCount;
                send();
                MLog.d("FileBean ============= FileSocketClient: Socket connect successfully host: " + host + " port: " + port);
            } else {
                MLog.e("FileBean ============= FileSocketClient: Socket connect failed host: " + host + " port: " + port);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (connectFuture != null) {
                // Closes the channel before the group; the next connect() builds a fresh group
                // because this one is then shutting down.
                connectFuture.channel().close();
            }
            if (eventLoopGroup != null) {
                eventLoopGroup.shutdownGracefully();
            }
            if (msgHandler!=null)
            {
                // Detaches the handler so the closed connection no longer calls back into this
                // client.
                msgHandler.setFileSocketClient(null);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    protected void retryConnect() {
        // With the budget at 3, three calls connect and count it down 3, 2, 1, 0; a fourth call
        // only resets it to 3 and logs, so the next call starts a new round. A success inside
        // connect() resets it to 3, and the decrement after the call then leaves 2.
        if (reconnectCount > 0) {
            connect();
            reconnectCount--;
        } else {
            reconnectCount = maxReconnectCount;
            MLog.e("FileBean ============= reconnect more than 3 times;");
        }
    }

    public void sendRequest(byte[] data) {
        sendQueue.add(data);
        send();
    }

    public void send() {
        if (isConnected()&&!sendQueue.isEmpty()) {
            // Any flush restores the budget to 3, so the next retryConnect() connects.
            reconnectCount = maxReconnectCount;
            // Another thread may drain the queue first, so a null poll is skipped. Frames added
            // during the drain are sent in the same loop.
            do {
                byte[] data = sendQueue.poll();
                if (data != null) {
                    connectFuture.channel().writeAndFlush(data);
                }
            } while (!sendQueue.isEmpty());
        }else if(!sendQueue.isEmpty()){
            // Frames are pending, but the channel is missing, inactive or not writable.
            MLog.e("FileBean ======== isConnected()?:"+isConnected()+",sendQueue.isEmpty()?:"+sendQueue.isEmpty());
            //  检查网络连接 不通就重连
            if (connectFuture == null || !connectFuture.channel().isActive()) {
                // Blocks the caller; on success connect() calls send() again, which flushes the
                // queue.
                connect();
            }
        }
    }

    public boolean isConnected() {
        if (connectFuture!=null ){
            Channel channel =connectFuture.channel();
            // A channel whose outbound buffer is full is not writable, so it counts as not
            // connected here. send() then keeps the frames queued while the channel is active.
            if (channel!=null&&channel.isActive()&&channel.isWritable()) {
                return true;
            }
        }
        return false;
    }

    public void handlerSendMsg(byte[] data){
        try {
            int length = data.length;
            // Frames of 10 bytes or fewer are ignored. Otherwise byte 7 selects the command, and
            // the body runs from index 8 up to the last two bytes, which it excludes; for a
            // 20-byte frame that is data[8] through data[17], 10 bytes.
            if (length > 10) {
                byte cmdBytes = data[7];
                byte[] body = Arrays.copyOfRange(data, 8, data.length - 2);
                handleResponse(0, FileCmdType.valueOf(cmdBytes), body);
            }
        }catch (Exception e){
            MLog.e("FileBean ======== send : data : #"+data+",exception:"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void handleResponse(int respCode, FileCmdType cmdType, byte[] body) {
        try {
            // Only pull-data responses are parsed, to log the task id and the size of the data
            // chunk; every other command falls through to default and is ignored.
            switch (cmdType) {
                case IMFilePullDataRsp: {
                	 try {
                         IMFile.IMFilePullDataRsp req = IMFile.IMFilePullDataRsp.parseFrom(body);
                         MLog.i("FileBean ======== send : IMFilePullDataRsp : ---"+req.getTaskId()+"---,"+"send len:"+req.getFileData().size());
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                }
                	break;
                default:
                    break;
            }
        }catch (Exception e){
        	e.printStackTrace();
        }
    }

    /**
     * 网络连接失败时上报任务状态
     */
    public void reconnect() {
        try {
            // Does nothing while the channel is active and writable.
            if(!isConnected()) {
                MLog.w("fileBean reconnect ....");
                // Order matters: pending frames are dropped, every message still in the task
                // caches gets an error event before clearTask() replaces the caches, and shutting
                // the group down makes connect() build a new bootstrap instead of reusing the
                // closing one.
                sendQueue.clear();
                FileTaskHelper.postErrorInTask();
                FileTaskHelper.clearTask();
                eventLoopGroup.shutdownGracefully();
                connect();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }


    public void reSend() {
        try {
            /**
             *
             *  发送离线任务(上传离线图片和视频)
             *
             */
            FileManagerImpl fileManager = (FileManagerImpl) MIMClient.getManager(FileManager.class);
            // Uploads are replayed only if the client returned by MIMClient.getFileClient() is
            // connected, and thumbnail downloads only if the receive client is; the third block
            // runs regardless.
            if (MIMClient.getFileClient().isConnected()) {
                // The Temp maps are the caches that FileTaskHelper.onConnectFail() set aside; they
                // are null until it has run.
                Map<String, Set<IMMessage>> cache = FileTaskHelper.uploadTaskCacheTemp;
                if (cache != null) {
                    Set<String> keySet = cache.keySet();
                    for (String key : keySet) {
                        Set<IMMessage> messages = cache.get(key);
                        if (messages != null) {
                            for (IMMessage msg : messages) {
                                if (msg != null) {
                                    // Each message is uploaded again from its file path key as an
                                    // offline file.
                                    fileManager.sendFileReq(msg.getToId(), key, IMFile.FileType.FILE_TYPE_OFFLINE, msg);
                                }
                            }
                        }
                    }
                }
            }


            /**
             *
             *  自动下载离线缩略图
             *
             */
            if (MIMClient.getFileClientRec().isConnected()) {
                Map<String, Set<IMMessage>> thumCache = FileTaskHelper.thumTaskCacheTemp;
                if (thumCache != null) {
                    Set<String> keySet = thumCache.keySet();
                    for (String key : keySet) {
                        Set<IMMessage> messages = thumCache.get(key);
                        if (messages != null) {
                            for (IMMessage msg : messages) {
                                if (msg != null) {
                                    fileManager.downloadThum(msg, key); // 自动下载离线缩略图
                                }
                            }
                        }
                    }
                }
            }


            /**
             *
             *  发送已上传图片视频的消息
             *  如果本地发送的消息有extra_file_path字段,则直接发送,否则重新下载到本地
             *
             */
            Map<String, Set<IMMessage>> fileCache = FileTaskHelper.fileTaskCacheTemp;
            if (fileCache != null) {
                Set<String> keySet = fileCache.keySet();
                for (String key : keySet) {
                    Set<IMMessage> messages = fileCache.get(key);
                    if (messages != null) {
                        for (IMMessage msg : messages) {
                            if (hasLocalFilePath(msg)) {
                                String localPath = getLocalFilePath(msg);
                                // getLocalFilePath() returns null when the JSON lacks the key or
                                // fails to parse, and such a message is skipped instead of being
                                // downloaded.
                                if(localPath != null) {
                                    fileManager.sendFileReq(msg.getToId(), localPath, IMFile.FileType.FILE_TYPE_OFFLINE, msg);
                                }
                            } else {
                                fileManager.downloadThum(msg, key);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }

    }


    private static boolean hasLocalFilePath(IMMessage msg) {
        // A substring test on the raw JSON text; getLocalFilePath() does the exact key lookup.
        return msg.getMsgLocalExt() != null && msg.getMsgLocalExt().contains("extra_file_path");
    }

    private String getLocalFilePath(IMMessage msg) {
        String localPath = null;
        try {
            String ext = msg.getMsgLocalExt();
            gson = getGson();
            // Parsed into a raw HashMap; a non-string value under the key fails the implied String
            // cast inside this try, and the method then returns null.
            HashMap<String, String> map = gson.fromJson(ext, HashMap.class);
            localPath = map.get("extra_file_path");
        } catch (Exception e) {
            MLog.e(e);
        }
        return localPath;
    }

    private Gson getGson() {
        // Recreates the shared instance only if it is null.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
