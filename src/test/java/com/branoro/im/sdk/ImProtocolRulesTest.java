/*
 * Checks the IM SDK's wire rules directly, without a network: the CRC-16 helper, the fixed
 * heartbeat and negotiate frames, an AES/GZIP JSON frame decoded both by the client's Packet and
 * by the ImFrames helper, Netty reassembly of frames from split reads, the header of file-channel
 * protobuf frames, and SidManager's sid rules. The frames checked here share one layout: a type
 * byte, a four-byte body length, the body, then two CRC bytes, so a frame is always its length
 * plus 7. Before each test, setUp initialises MIMClient with the sid delimiter read from
 * resources. The sid assertions build their expected strings from that same delimiter, so none of
 * them hardcodes it.
 */
package com.branoro.im.sdk;

import android.app.Application;
import android.content.Context;

import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.network.ChannelDispatchHandler;
import com.branoro.im.sdk.network.Packet;
import com.branoro.im.sdk.type.FileCmdType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.im.sdk.type.TransmissionType;
import com.branoro.im.sdk.util.Crc16;
import com.branoro.im.sdk.util.PacketEncoder;
import com.branoro.stub.im.ImFrames;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The IM wire rules: CRC-16/MODBUS check bytes, framing and frame splitting, the AES/GZIP JSON
 * cipher (client and stand-in server agree through the one key resource), sid building.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImProtocolRulesTest {

    private Context context;
    /**
     * Read from the sid_delimiter resource so that the expected sids are built exactly as
     * SidManager builds them.
     */
    private String delimiter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        delimiter = context.getString(R.string.sid_delimiter);
        // The app key given here, testAppKey, is the same local key that the cross-domain test
        // later passes to createUniqueSid.
        MIMClient.init(context, "testAppKey", delimiter, true, null);
    }

    /**
     * Reassembles the checksum as an int: getCrcBytes puts the low byte first, so b[0] is the low
     * half and b[1] the high half. For example, 0x4B37 comes back as {0x37, 0x4B}.
     */
    private static int crc(byte[] data) {
        Crc16 crc = new Crc16();
        crc.reset();
        crc.update(data, 0, data.length);
        byte[] b = crc.getCrcBytes();
        return ((b[1] & 0xff) << 8) | (b[0] & 0xff);
    }

    @Test
    public void crcIsModbus() {
        // 0x4B37 is the standard CRC-16/MODBUS check value over the ASCII digits 1 to 9.
        assertEquals(0x4B37, crc("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0x9F3E, crc(new byte[]{0x2A}));
        // With no input the register keeps its start value 0xFFFF, which is why an empty body
        // carries FF FF below.
        assertEquals(0xFFFF, crc(new byte[0]));
    }

    @Test
    public void fixedPacketsCarryTheirCrc() {
        byte[] heartbeat = PacketEncoder.heartbeatPacket();
        // The heartbeat has an empty body: the type byte, a length of 0 in four bytes, then FF FF,
        // the CRC of nothing as checked above.
        assertArrayEquals(new byte[]{TransmissionType.HEARTBEAT_RSP.getByte(), 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF}, heartbeat);
        byte[] negotiate = PacketEncoder.negotiateRspPacket();
        assertEquals(TransmissionType.NEGOTIATE_RSP, TransmissionType.valueOf(negotiate[0]));
        // The negotiate body is the single byte 42 at index 5, so its CRC occupies indexes 6 and
        // 7.
        assertArrayEquals(ImFrames.crc(new byte[]{42}), Arrays.copyOfRange(negotiate, 6, 8));
    }

    @Test
    public void encryptedPacketRoundTripsAndServerReadsIt() throws Exception {
        BaseInfo<JSONObjectHolder> info = new BaseInfo<>();
        info.setSid("talk");
        info.setCid("sendMsg");
        info.setSq(7);
        // The holder's field name becomes the JSON key read back below. The accented letters check
        // that UTF-8 text survives compression and encryption in both directions.
        info.setData(new JSONObjectHolder("héllo wörld"));
        byte[] frame = PacketEncoder.encodeBytes(info);

        assertEquals(TransmissionType.JSON_ENCRYPT.getByte(), frame[0]);
        // Bytes 1 to 4 carry the body length. The frame adds 7 to it: 1 type byte, 4 length bytes
        // and 2 CRC bytes.
        int length = PacketEncoder.readHeaderInt(Arrays.copyOfRange(frame, 1, 5));
        assertEquals(frame.length - 7, length);
        // AES works in 16-byte blocks, so the encrypted body length is always a multiple of 16.
        assertEquals(0, length % 16);
        byte[] body = Arrays.copyOfRange(frame, 5, 5 + length);
        // The CRC is taken over the encrypted body, not over the plaintext JSON.
        assertArrayEquals(ImFrames.crc(body), Arrays.copyOfRange(frame, frame.length - 2, frame.length));

        // the client decodes its own frame
        JSONObject parsed = new JSONObject(new Packet(frame).getContent());
        assertEquals("sendMsg", parsed.getString("cid"));
        assertEquals(7, parsed.getInt("sq"));
        assertEquals("héllo wörld", parsed.getJSONObject("data").getString("text"));

        // the stand-in server decodes it with the key built from the same resource
        String key = "Q06HU5bm" + context.getString(R.string.e_m_k_h);
        // The key is built exactly as ImStubServerTest builds it for the server. Both decodings
        // must yield the same JSON.
        assertEquals(parsed.toString(), new JSONObject(ImFrames.decrypt(body, key)).toString());

        // and the client decodes what the server encrypts
        byte[] serverFrame = ImFrames.encryptedFrame("{\"sid\":\"auth\",\"cid\":\"kicked\",\"sq\":0}", key);
        // This is the reverse direction: a frame that ImFrames encrypts with that key must decode
        // in the client's Packet.
        assertEquals("kicked", new JSONObject(new Packet(serverFrame).getContent()).getString("cid"));
    }

    /**
     * Payload for the data field. BaseInfo serialises it so that data becomes an object with a
     * text member.
     */
    static class JSONObjectHolder {
        String text;

        JSONObjectHolder(String text) {
            this.text = text;
        }
    }

    @Test
    public void splitterCutsTheStreamIntoWholeFrames() {
        // Three frames of different kinds go into one stream: a small JSON frame, the 7-byte
        // heartbeat, and a PB frame with a 300-byte body.
        byte[] a = ImFrames.frame(TransmissionType.JSON, "{\"a\":1}".getBytes(StandardCharsets.UTF_8), true);
        byte[] b = PacketEncoder.heartbeatPacket();
        byte[] c = ImFrames.frame(TransmissionType.PB, new byte[300], false);
        byte[] stream = new byte[a.length + b.length + c.length];
        System.arraycopy(a, 0, stream, 0, a.length);
        System.arraycopy(b, 0, stream, a.length, b.length);
        System.arraycopy(c, 0, stream, a.length + b.length, c.length);

        EmbeddedChannel channel = new EmbeddedChannel(new ChannelDispatchHandler());
        // deliver the bytes in awkward pieces: inside a header, inside a body, across frames
        int[] cuts = {3, a.length + 2, a.length + b.length + 100, stream.length};
        int from = 0;
        // The first cut, at 3, falls inside a's 5-byte header. The second ends a and stops inside
        // b's header. The third stops 100 bytes into c's 300-byte body, and the last piece
        // completes c. Each piece is written as a separate read.
        for (int cut : cuts) {
            channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(stream, from, cut)));
            from = cut;
        }
        // The handler emits one byte[] per whole frame, in stream order, with its header and CRC
        // kept.
        assertArrayEquals(a, (byte[]) channel.readInbound());
        assertArrayEquals(b, (byte[]) channel.readInbound());
        assertArrayEquals(c, (byte[]) channel.readInbound());
        // A null here shows that no partial or extra frame was emitted.
        assertNull(channel.readInbound());
        channel.finish();
    }

    @Test
    public void fileChannelBodyIsSqCmdProtobuf() throws Exception {
        IMFile.IMFilePullDataReq req = IMFile.IMFilePullDataReq.newBuilder()
                .setTaskId("t1").setUserId("alice").setTransMode(IMFile.FileType.FILE_TYPE_OFFLINE)
                .setOffset(50000L).setDataSize(1234).build();
        // 300 is the sequence number, written into the two bytes after the length.
        byte[] frame = PacketEncoder.buildProtobufPacket(300, FileCmdType.IMFilePullDataReq, req);
        // Frames on the file channel carry the JSON type byte even though their body is protobuf.
        assertEquals(TransmissionType.JSON.getByte(), frame[0]);
        // 300 is 0x012C, written high byte first: 1, then 44 (0x2C).
        assertEquals(1, frame[5]);
        assertEquals(44, frame[6]);
        // Byte 7 is the command. The protobuf message runs from byte 8 up to the two CRC bytes.
        assertEquals(FileCmdType.IMFilePullDataReq, FileCmdType.valueOf(frame[7]));
        IMFile.IMFilePullDataReq back = IMFile.IMFilePullDataReq.parseFrom(Arrays.copyOfRange(frame, 8, frame.length - 2));
        assertEquals("t1", back.getTaskId());
        assertEquals(50000L, back.getOffset());
        assertEquals(1234, back.getDataSize());
        assertEquals(IMFile.FileType.FILE_TYPE_OFFLINE, back.getTransMode());
    }

    @Test
    public void sidsAreBuiltFromTheDelimiterResource() {
        // With bob as the current user, getToId below returns the other half of the sid, alice.
        MIMClient.updateUsername("bob");
        SidManager sids = MIMClient.getManager(SidManager.class);
        // Argument order does not matter: alice comes first in the sid although she is passed
        // second.
        assertEquals("alice" + delimiter + "bob", sids.getChatSid("bob", "alice"));
        assertEquals(sids.getChatSid("alice", "bob"), sids.getChatSid("bob", "alice"));
        assertEquals(SidType.CONTACT, sids.getType("alice" + delimiter + "bob"));
        assertEquals(SidType.GROUP_NOTICE, sids.getType("team" + delimiter + "bob"));
        assertEquals(SidType.GROUPCHAT, sids.getType("100001"));
        assertEquals(SidType.SERVICE_NO, sids.getType("service_no_42"));
        assertEquals("alice", sids.getToId("alice" + delimiter + "bob", delimiter));
        // Because the local and remote app keys differ, {&} and the remote key are appended to the
        // chat sid. getCrossDomainAppkey and getOriginalSid split the result back apart.
        String cross = sids.createUniqueSid("alice" + delimiter + "bob", "testAppKey", "otherApp");
        assertEquals("alice" + delimiter + "bob{&}otherApp", cross);
        assertEquals("otherApp", sids.getCrossDomainAppkey(cross));
        assertEquals("alice" + delimiter + "bob", sids.getOriginalSid(cross));
        // A group sid such as 100001 comes back unchanged even across app keys.
        assertTrue(sids.createUniqueSid("100001", "testAppKey", "otherApp").equals("100001"));
    }

    @Test
    public void aTaskNoticeForAnotherUserIsFilteredOut() {
        // bob is the current user, and the notice's atIds name only bobby.
        MIMClient.updateUsername("bob");
        com.branoro.im.sdk.model.IMMessage notice = new com.branoro.im.sdk.model.IMMessage();
        notice.setType(1);
        notice.setSubType(17);
        notice.setBody("{\"bus_type\":\"TASK_ADD\",\"atIds\":[\"bobby\"]}");
        // A true result means the notice is dropped. Since bobby begins with bob, the notice would
        // be kept if ids were compared by prefix.
        assertTrue(new com.branoro.im.sdk.filter.SecondaryMsgFilter().filter(notice));
    }
}
