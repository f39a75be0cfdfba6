/*
 * Handles one Netty connection that carries byte-array frames. When the channel becomes active it
 * sends an authentication packet built from the SDK options. Each received frame is decoded into a
 * Packet on the client executor, not on the I/O thread: JSON frames go to MessageDispatcher, and
 * heartbeat and negotiate requests are answered on the same channel. Exceptions and all-idle
 * timeouts close the channel, which runs the inactive path: a CONNECT_FAILED event is posted
 * unless the state rules it out, and the dispatch handler is always notified.
 */
package com.branoro.im.sdk.network;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.type.AuthType;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

public class IMClientMsgHandler extends SimpleChannelInboundHandler<byte[]> {

    /**
     * Told in channelInactive that the connection has gone, even when posting the event fails.
     */
    private ChannelDispatchHandler dispatchHandler;
    /**
     * Only read when the channel becomes active, to build the authentication packet.
     */
    private MIMSdkOption sdkOption;

    public IMClientMsgHandler(MIMSdkOption sdkOption, ChannelDispatchHandler dispatchHandler) {
        this.sdkOption = sdkOption;
        this.dispatchHandler = dispatchHandler;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // Authentication is the first packet the server sees on every new connection.
        ctx.writeAndFlush(RequestBuilder.buildAuthPacket(sdkOption));

        if (MIMClient.isDebug()) {
            MLog.d("IMSocketClient#IMClientMsgHandler channelActive ThreadName: %s", Thread.currentThread().getName());
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {

        if (MIMClient.isDebug()) {
            MLog.e("IMSocketClient#IMClientMsgHandler channelInactive ThreadName: %s", Thread.currentThread().getName());
        }
        try {

            // When the state is already LOGIN_FAILED or DISCONNECT, the close posts no
            // connect-failure event.
            if (MIMClient.getState() != AuthType.LOGIN_FAILED && MIMClient.getState() != AuthType.DISCONNECT) {
                MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.CONNECT_FAILED);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Because this sits in finally, the dispatch handler hears about the close even if the
            // event lookup or post throws.
            dispatchHandler.onChannelInactive();
        }

        super.channelInactive(ctx);
    }

    @Override
    public void disconnect(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
        super.disconnect(ctx, promise);

        if (MIMClient.isDebug()) {
            MLog.e("IMSocketClient#IMClientMsgHandler disconnect ThreadName: %s", Thread.currentThread().getName());
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The superclass call matches the byte[] type and routes the frame to messageReceived; the
        // log below runs afterwards.
        super.channelRead(ctx, msg);

        if (MIMClient.isDebug()) {
            if (MIMClient.getIMCommand().isHeartBeatOpen())
            MLog.d("IMSocketClient#IMClientMsgHandler channelRead ThreadName: %s", Thread.currentThread().getName());
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);

        if (MIMClient.isDebug()) {
            if (MIMClient.getIMCommand().isHeartBeatOpen())
            MLog.d("IMSocketClient#IMClientMsgHandler channelReadComplete ThreadName: %s", Thread.currentThread().getName());
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);

        if (MIMClient.isDebug()) {
            MLog.e("IMSocketClient#IMClientMsgHandler exceptionCaught ThreadName: %s", cause.getLocalizedMessage());
        }
        cause.printStackTrace();

        // Any pipeline exception ends the connection, so the failure is handled through
        // channelInactive.
        ctx.close();
    }

    @Override
    protected void messageReceived(final ChannelHandlerContext ctx, byte[] obj) throws Exception {
        dispatchBytes(ctx, obj);
    }

    // Decodes the packet on the client executor and answers heartbeat and negotiate requests.
    protected void dispatchBytes(final ChannelHandlerContext ctx, final byte[] bytes) throws Exception {

        if (MIMClient.isDebug()) {
            if (MIMClient.getIMCommand().isHeartBeatOpen())
            MLog.d("IMSocketClient#IMClientMsgHandler messageReceived ThreadName: %s", Thread.currentThread().getName());
        }

        // Null or empty frames are dropped before anything is scheduled.
        if (bytes == null || bytes.length <= 0) {
            return;
        }

        // Without an executor, frames are discarded with no log.
        if (MIMClient.getInstance().getExecutor() == null) {
            return;
        }

        // The context is captured so that replies can be written from the executor thread; Netty
        // hands such writes to the channel's event loop.
        MIMClient.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A frame that fails to decode throws here; the catch below logs the message
                    // and drops only that frame.
                    final Packet response = new Packet(bytes);

                    if (MIMClient.isDebug()) {
                        String threadName = Thread.currentThread().getName();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (byte b : bytes) {
                            stringBuilder.append(b).append(",");
                        }
                        // This trims the trailing comma. The bytes were checked non-empty, so the
                        // builder is never empty: the bytes 1 and 2 give "1,2".
                        String str = stringBuilder.substring(0, stringBuilder.length() - 1);
                        switch (response.getType()) {
                            case JSON: case JSON_ENCRYPT:
                                MLog.i("Client receive: %s \n %s %s", response.getType().name(), response.getContent(), threadName);
                                break;
                            case HEARTBEAT_REQ:
                                MLog.i("Client receive: HEARTBEAT_REQ: %s %s", str, threadName);
                                break;
                            case HEARTBEAT_RSP:
                                MLog.i("Client receive: HEARTBEAT_RSP: %s %s", str, threadName);
                                break;
                            case NEGOTIATE_REQ:
                                MLog.i("Client receive: NEGOTIATE_REQ: %s %s", str, threadName);
                                break;
                            case NEGOTIATE_RSP:
                                MLog.i("Client receive: NEGOTIATE_RSP: %s %s", str, threadName);
                                break;
                            default:
                                MLog.i("Client receive: other: %s %s", str, threadName);
                        }
                    }


                    // JSON frames are passed on with the context so that responses can go out on
                    // the same channel. A heartbeat request refreshes the heartbeat time and is
                    // echoed with a heartbeat packet. A negotiate request also refreshes it but is
                    // answered with a ping packet. Responses, and any type not listed here, need
                    // no action.
                    switch (response.getType()) {
                        case JSON: case JSON_ENCRYPT:
                            MIMClient.getManager(MessageDispatcher.class).handleResponse(response, ctx);
                            break;
                        case HEARTBEAT_REQ:
                            MIMClient.updateHeartBeatTime();
                            ctx.writeAndFlush(RequestBuilder.buildHeartbeatPacket());
                            break;
                        case NEGOTIATE_REQ:
                            MIMClient.updateHeartBeatTime();
                            ctx.writeAndFlush(RequestBuilder.buildPingPacket());
                            break;
                        case HEARTBEAT_RSP:
                            break;
                        case NEGOTIATE_RSP:
                            break;
                    }
                } catch (Exception e) {
                    MLog.e(e.getMessage());
                }
            }
        });
    }


    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (MIMClient.isDebug()) {
            MLog.d("IMSocketClient#userEventTriggered " + evt.getClass());
        }
        // Only idle events are consumed here; every other event goes to the superclass.
        if (IdleStateEvent.class.isAssignableFrom(evt.getClass())) {
            IdleStateEvent event = (IdleStateEvent) evt;
            boolean isConnected = MIMClient.getManager(IMSocketClient.class).isConnected();
            // Reader-idle and writer-idle states are only logged. Only ALL_IDLE closes the
            // channel, which then runs the channelInactive path.
            switch (event.state()) {

                case READER_IDLE:
                    if (MIMClient.isDebug()) {
                        MLog.d("IMSocketClient# read idle 40s" + " isConnected:" + isConnected);
                    }

                    break;
                case WRITER_IDLE:
                    if (MIMClient.isDebug()) {
                        MLog.d("IMSocketClient# write idle 50s" + " isConnected:" + isConnected);
                    }

                    break;
                case ALL_IDLE:
                    if (MIMClient.isDebug()) {
                        MLog.d("IMSocketClient# all idle 100s" + " isConnected:" + isConnected);
                    }
                    ctx.close();
                    break;
            }
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }
}
