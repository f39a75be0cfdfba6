/*
 * Netty frame splitter that emits whole frames and, via onChannelInactive, can drop a leftover
 * partial frame.
 */
package com.branoro.im.sdk.network;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.util.PacketEncoder;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

/**
 * 分包: 把收到的字节流切成整包 [type:1][len:4 高位在前][body:len][check:2], 每包交给下一个 handler 一个 byte[].
 * 不足一包的数据留在缓冲区里等后续数据.
 */
public class ChannelDispatchHandler extends ByteToMessageDecoder {

    private static final int HEADER_LENGTH = 5;
    private static final int CHECK_LENGTH = 2;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        while (in.readableBytes() >= HEADER_LENGTH) {
            int start = in.readerIndex();
            byte[] header = new byte[4];
            // getBytes leaves readerIndex untouched, so an incomplete frame is re-read from its
            // type byte on the next decode.
            in.getBytes(start + 1, header);
            int bodyLength = PacketEncoder.readHeaderInt(header);
            if (bodyLength < 0) {
                // 包长非法, 丢弃已收到的数据
                MLog.e("ChannelDispatchHandler# invalid packet length " + bodyLength);
                in.skipBytes(in.readableBytes());
                return;
            }
            // Example: a body length of 10 gives 5 + 10 + 2 = 17; with 12 readable bytes decode
            // waits, with 20 it emits 17 and leaves 3, fewer than 5, so the loop ends.
            int frameLength = HEADER_LENGTH + bodyLength + CHECK_LENGTH;
            if (in.readableBytes() < frameLength) {
                return;
            }
            byte[] frame = new byte[frameLength];
            in.readBytes(frame);
            // Each emitted array holds the whole frame, header and check bytes included.
            out.add(frame);
        }
    }

    /**
     * 连接断开: 丢弃未拼完整的半包
     */
    public void onChannelInactive() {
        ByteBuf buffer = internalBuffer();
        if (buffer.isReadable()) {
            MLog.d("ChannelDispatchHandler# drop " + buffer.readableBytes() + " bytes of an incomplete packet");
            buffer.skipBytes(buffer.readableBytes());
        }
    }
}
