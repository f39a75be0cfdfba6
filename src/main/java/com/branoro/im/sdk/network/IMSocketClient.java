/*
 * Opens one TCP connection to the server named in the option, builds its Netty pipeline and posts
 * connection-state events through EventManager. connect blocks its calling thread until the
 * channel closes, then always tears everything down. connect, disconnect, sendRequest and
 * isConnected all share two fields: the event loop group and the connect future. sendRequest
 * writes raw bytes on the live channel. When there is no live channel it wraps the bytes in a
 * ready Packet and hands them to MessageDispatcher instead.
 */
package com.branoro.im.sdk.network;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.TrafficManager;
import com.branoro.im.sdk.type.AuthType;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;

/**
 * TCP client
 */

public class IMSocketClient {

    /**
     * Idle thresholds in seconds for IdleStateHandler: no inbound data for 40, no outbound for 60,
     * neither for 100. The idle events it fires pass to the handlers added after it.
     */
    private static final int readerIdleSeconds = 40;
   private static final int writerIdleSeconds = 60;
   private static final int allIdleSeconds = 100;


    /**
     * Created anew by each connect call and shut down by disconnect; null while no connection is
     * running.
     */
    private EventLoopGroup eventLoopGroup;

    /**
     * Result of the latest connect attempt; sendRequest and isConnected reach the channel through
     * it, and disconnect resets it to null.
     */
    private ChannelFuture connectFuture;

    public IMSocketClient(){
        MLog.d("--------------- IMSocketClient# init ----------------");
    }

    /**
     * connect to server
     */
    public boolean connect(final MIMSdkOption option) {
        MLog.i("IMSocketClient#connecting");

        try {

            // Posted before any socket setup, so listeners see CONNECTING even if building the
            // bootstrap throws.
            MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.CONNECTING);//连接开始

            Bootstrap bootstrap = new Bootstrap();
            eventLoopGroup = new NioEventLoopGroup();
            bootstrap.group(eventLoopGroup);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            // 1000 * 120 = 120000 ms, that is two minutes.
            bootstrap.option(ChannelOption.SO_TIMEOUT, 1000 * 120);
            bootstrap.remoteAddress(new InetSocketAddress(option.server, option.port));
            bootstrap.handler(new ChannelInitializer<Channel>() {

                @Override
                public void initChannel(Channel ch) throws Exception {
                    initPipeline((SocketChannel) ch);
                }

                public void initPipeline(SocketChannel ch) throws Exception {
                    ChannelPipeline p = ch.pipeline();
                    ChannelDispatchHandler dispatchHandler = new ChannelDispatchHandler();

                    // Inbound data passes the idle handler, the traffic handler, the dispatch
                    // handler and then IMClientMsgHandler. ByteArrayEncoder sits on the outbound
                    // path, which turns the byte[] given to writeAndFlush in sendRequest into a
                    // buffer.
                    p.addLast(new IdleStateHandler(readerIdleSeconds, writerIdleSeconds, allIdleSeconds));
                    p.addLast(MIMClient.getManager(TrafficManager.class).getHandler());
                    p.addLast(dispatchHandler);
                    p.addLast(new ByteArrayEncoder());
                    // The same dispatch handler instance added above is given to
                    // IMClientMsgHandler, so both work on the object built for this channel.
                    p.addLast(new IMClientMsgHandler(option, dispatchHandler));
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

            /**
             * 是否连接成功回调接口
             */
            ChannelFutureListener channelFutureListener = new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    onConnectResult(channelFuture);
                }

                // Failure posts CONNECT_FAILED only when the client state is not already
                // LOGIN_FAILED or DISCONNECT, so those states are not overwritten.
                public void onConnectResult(ChannelFuture channelFuture) throws Exception {
                    if (channelFuture.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.CONNECTED);
                        MLog.d("IMSocketClient# ChannelFutureListener connect successfully");
                    } else {
                        MLog.e("IMSocketClient# ChannelFutureListener connect failed");
                        if(MIMClient.getState()!= AuthType.LOGIN_FAILED && MIMClient.getState() != AuthType.DISCONNECT) {
                            MIMClient.getManager(EventManager.class).postAuthConnectEvent(AuthType.CONNECT_FAILED);
                        }
                    }
                }
            };

            // sync() blocks until the attempt ends and rethrows the failure cause, which lands in
            // the catch block below.
            connectFuture = bootstrap.connect().addListener(channelFutureListener).sync();
            if (connectFuture.isSuccess()) {
                MLog.d("IMSocketClient#: Socket connect successfully host: " + option.toString());
            } else {
                MLog.e("IMSocketClient#: Socket connect failed host: " + option.toString());
            }
            // Blocks here for the whole session, until the server, an error or disconnect closes
            // the channel.
            connectFuture.channel().closeFuture().sync();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the session ended or an exception was thrown, so each connect call
            // releases its own group and future.
            disconnect();
            MLog.i("IMSocketClient#: Socket connect close " + Thread.currentThread().getName());
        }

        return false;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        try {
            // The finally block nulls both fields even if closing throws, so isConnected reports
            // false afterwards.
            if (connectFuture != null) connectFuture.channel().close();
            if (eventLoopGroup != null) eventLoopGroup.shutdownGracefully();
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            connectFuture = null;
            eventLoopGroup = null;
        }
    }

    /**异步发送数据*/
    public void sendRequest(byte[] data) {
        // Local copy, so a concurrent disconnect that nulls the field cannot turn the write below
        // into a null dereference.
        ChannelFuture future = this.connectFuture;
        if(future != null && isConnected()) {
            future.channel().writeAndFlush(data);
        } else {
            // With no usable channel, the bytes go back to MessageDispatcher as a ready packet
            // with a null second argument instead of being dropped.
            Packet packet = new Packet(data);
            packet.setReady(true);
            MIMClient.getManager(MessageDispatcher.class).handleResponse(packet, null);
            MLog.e("IMSocketClient#sendRequest#channel is close!");
        }
    }

    /**
     * 是否连接
     */
    public boolean isConnected(){
        boolean isConected = false;
        if(connectFuture!=null){
            Channel channel = connectFuture.channel();
            // Writability is also required, so a channel whose outbound buffer is full counts as
            // disconnected and sendRequest takes the fallback path.
            isConected = channel!=null && channel.isActive() && channel.isWritable();
        }
        return isConected;
    }
}
