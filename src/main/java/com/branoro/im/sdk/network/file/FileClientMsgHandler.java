/*
 * Receives byte-array frames from the file socket, parses each into a FileResponse and hands
 * protocol-buffer payloads to a FileResponseHandler, which does the command dispatch. Channel
 * lifecycle events feed back into the FileSocketClient: losing the channel triggers its reconnect,
 * and regaining writability triggers its send. The other callbacks only log and delegate to Netty.
 */
package com.branoro.im.sdk.network.file;

import com.branoro.common.sdk.log.MLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;

public class FileClientMsgHandler  extends SimpleChannelInboundHandler<byte[]>   {
    /**
     * Each handler instance creates its own FileResponseHandler, and with it its own worker pool
     * for data-chunk commands.
     */
    private FileResponseHandler responseHandler = new FileResponseHandler();
    private FileSocketClient socketClient;

    FileClientMsgHandler(FileSocketClient socketClient) {
        this.socketClient = socketClient;
    }

    /**
     * Replaces the client used for reconnect and send; with null, channel loss and writability
     * changes no longer reach any client.
     */
    public void setFileSocketClient(FileSocketClient socketClient){
        this.socketClient =socketClient;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        MLog.d("FileBean FileClientMsgHandler channelActive");
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Runs after Netty's own inactive handling; reconnection is left entirely to the client,
        // and nothing happens here when no client is set.
        super.channelInactive(ctx);
        MLog.e("FileBean FileClientMsgHandler channelInactive");
        if (socketClient != null) {
            socketClient.retryConnect();
        }
    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        super.channelWritabilityChanged(ctx);
        // Frames queued while the channel was not writable go out once it drains.
        if (socketClient != null && ctx.channel().isWritable()) {
            socketClient.send();
        }
    }

    @Override
    public void disconnect(ChannelHandlerContext ctx, ChannelPromise future) throws Exception {
        super.disconnect(ctx, future);
        MLog.e("FileBean FileClientMsgHandler disconnect");
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The superclass call is what casts the message and hands byte arrays to messageReceived,
        // so dropping it would stop all response handling.
        super.channelRead(ctx, msg);
        MLog.d("FileBean FileClientMsgHandler channelRead");
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
        MLog.d("FileBean FileClientMsgHandler channelReadComplete");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The superclass passes the exception on down the pipeline; the channel is not closed
        // here.
        super.exceptionCaught(ctx, cause);
        MLog.e("FileBean FileClientMsgHandler exceptionCaught "+cause.getLocalizedMessage());
        cause.printStackTrace();
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, byte[] msg) throws Exception {
        handleResponse(ctx, msg);
    }

    /**
     * 处理服务端返回信息
     *
     * @param ctx
     * @param data 返回信息
     * @throws Exception
     */
    protected void handleResponse(ChannelHandlerContext ctx, byte[] data) throws Exception {
        // Null or empty frames are dropped silently; parse failures, including frames too short to
        // split, are logged and swallowed so the channel keeps reading.
        if (data != null && data.length > 0) {
            try {
                FileResponse response = new FileResponse(data);
                switch (response.getType()) {
                    // Only PB payloads reach the command handler; any other transmission type is
                    // just logged.
                    case PB:
                        responseHandler.handlerMsg(response.getData());
                        break;
                }
                MLog.d("Client receive: " + response.getType().name());
                StringBuilder msgBufferStr = new StringBuilder();
                for (byte b : data) {
                    msgBufferStr.append(b).append(",");
                }
            } catch (Exception e) {
                MLog.e(e);
                e.printStackTrace();
            }
        }
    }
}
