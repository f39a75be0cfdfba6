/*
 * Helpers shared by the chat tests. Raw IM logins and app-style text sends go over a socket to the
 * local IM server, and file uploads go straight to its file server. Clicks in the session list
 * return the chat they open, and reflection reads the chat fragment's private adapter and list.
 * Each test uses login or textAsTheApp to create a session on alice's side before openSession can
 * find its row. The message helpers need the ChatFragment to be in chat_fragment_container.
 */
package com.branoro.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.adapter.ChatAdapter;
import com.branoro.fragment.ChatFragment;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.start.AppTestSupport;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screens as a user reaches them: bob (a RawImClient) writes first, alice opens the
 * session from her list; the message list and the texts it shows.
 */
final class ChatScreens {
    private ChatScreens() {
    }

    static RawImClient login(String account, String os) throws Exception {
        // Called for its effect before the socket opens, so the servers are obtained before the
        // client connects.
        AppTestSupport.servers();
        // The client's key is read from the app's resource directory. The password follows the
        // pattern account + "1234", as in "alice1234".
        RawImClient client = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        client.login(account, account + "1234", os, com.branoro.im.sdk.MIMClient.getAppKey());
        return client;
    }

    /** A text from the client to the peer as the app sends it: the peer is in atIds (unread until read). */
    static JsonObject textAsTheApp(RawImClient client, String to, String sid, String text) throws Exception {
        JsonObject msg = new JsonObject();
        msg.addProperty("fId", client.account);
        msg.addProperty("fName", client.account);
        msg.addProperty("toId", to);
        msg.addProperty("sId", sid);
        msg.addProperty("scene", "p2p");
        msg.addProperty("type", 1);
        msg.addProperty("subType", 1);
        msg.addProperty("body", text);
        JsonArray at = new JsonArray();
        at.add(to);
        msg.add("atIds", at);
        JsonObject data = new JsonObject();
        data.add("msg", msg);
        // The send returns its sequence number. Echoes for other sequence numbers are skipped
        // until the matching one arrives; the server's copy of the message is then returned.
        int sq = client.send("talk", "sendMsg", data);
        while (true) {
            // Each wait allows up to 5 seconds for the next sendMsg frame.
            JsonObject echo = client.await("sendMsg", 5000);
            if (echo.get("sq").getAsInt() == sq) return echo.getAsJsonObject("data").getAsJsonObject("msg");
        }
    }

    /** The session list of the messages tab, as the screen shows it. */
    static RecyclerView sessionList(Activity main) {
        return (RecyclerView) AppTestSupport.find(main, "session_list");
    }

    /** Clicks the session row whose title is the given name and opens the chat it starts. */
    static ChatActivity openSession(Activity main, String title) throws Exception {
        RecyclerView list = sessionList(main);
        // Only rows currently laid out as children are searched, so a session scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(id(main, "message_item_title"));
            if (name != null && title.contentEquals(name.getText())) {
                row.findViewById(id(main, "item_content")).performClick();
                // The chat is the next activity started within 5 seconds. The settle gives it time
                // to load its messages before it is returned.
                ChatActivity chat = (ChatActivity) AppTestSupport.openNext(5000);
                AppTestSupport.settle(1500);
                return chat;
            }
        }
        // The failure names the row it looked for and lists every text the list shows.
        throw new AssertionError("no session row " + title + " in " + AppTestSupport.textList(list));
    }

    static int id(Activity activity, String name) {
        // Looks the id up by name in the app's package. Android returns 0 for an unknown name, so
        // a misspelled name finds no view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static ChatAdapter adapter(ChatActivity chat) throws Exception {
        Fragment fragment = chat.getSupportFragmentManager().findFragmentById(id(chat, "chat_fragment_container"));
        // Reads the fragment's private chatAdapter field. Renaming that field makes this throw
        // NoSuchFieldException.
        Field field = ChatFragment.class.getDeclaredField("chatAdapter");
        field.setAccessible(true);
        return (ChatAdapter) field.get(fragment);
    }

    static List<IMMessage> messages(ChatActivity chat) throws Exception {
        // A copy is returned, so later changes to the adapter's list do not alter the caller's
        // snapshot.
        return new ArrayList<>(adapter(chat).getMsgList());
    }

    /** The message list, as the screen shows it. */
    static RecyclerView messageList(ChatActivity chat) throws Exception {
        Fragment fragment = chat.getSupportFragmentManager().findFragmentById(id(chat, "chat_fragment_container"));
        Field field = ChatFragment.class.getDeclaredField("recyclerView");
        field.setAccessible(true);
        // Lets pending work run before the view is returned, so its children reflect recent
        // messages.
        AppTestSupport.settle(200);
        return (RecyclerView) field.get(fragment);
    }

    /** The file as another client uploads it to the stand-in file server; its taskId. */
    static String upload(String from, String to, String name, byte[] content) throws Exception {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", AppTestSupport.servers().im.getFileServer().getPort())) {
            java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
            // Sends a send-file request with sequence 1, an empty MD5 and an empty token, in
            // offline mode, with the full file size.
            socket.getOutputStream().write(ImFrames.frame(com.branoro.im.sdk.type.TransmissionType.JSON,
                    com.branoro.im.sdk.util.ProtoSerializer.serialize(1, com.branoro.im.sdk.type.FileCmdType.IMSendFileReq,
                            com.branoro.im.sdk.model.IMFile.IMSendFileReq.newBuilder().setAppKey(com.branoro.im.sdk.MIMClient.getAppKey())
                                    .setFileMd5("").setToUserId(to).setFileName(name).setFileSize(content.length)
                                    .setTransMode(com.branoro.im.sdk.model.IMFile.FileType.FILE_TYPE_OFFLINE)
                                    .setFromUserId(from).setFromUserToken("").build()), false));
            ImFrames.Frame rsp = ImFrames.read(in);
            // The first three body bytes are a header, with the command type at index 2. The
            // protobuf message starts at index 3.
            String taskId = com.branoro.im.sdk.model.IMFile.IMSendFileRsp.parseFrom(java.util.Arrays.copyOfRange(rsp.body, 3, rsp.body.length)).getTaskId();
            // The server pulls the file in pieces. Each pull request is answered with
            // content[offset, offset + dataSize]; for example, offset 1024 and size 576 of 1600
            // bytes sends bytes 1024 to 1599. Other frames are skipped until the server reports
            // that it has the file.
            while (!AppTestSupport.servers().im.getFileServer().hasFile(taskId)) {
                ImFrames.Frame f = ImFrames.read(in);
                if (com.branoro.im.sdk.type.FileCmdType.valueOf(f.body[2]) != com.branoro.im.sdk.type.FileCmdType.IMFilePullDataReq) continue;
                com.branoro.im.sdk.model.IMFile.IMFilePullDataReq req = com.branoro.im.sdk.model.IMFile.IMFilePullDataReq.parseFrom(java.util.Arrays.copyOfRange(f.body, 3, f.body.length));
                socket.getOutputStream().write(ImFrames.frame(com.branoro.im.sdk.type.TransmissionType.JSON,
                        com.branoro.im.sdk.util.ProtoSerializer.serialize(2, com.branoro.im.sdk.type.FileCmdType.IMFilePullDataRsp,
                                com.branoro.im.sdk.model.IMFile.IMFilePullDataRsp.newBuilder().setTaskId(taskId).setUserId(from)
                                        .setOffset(req.getOffset()).setResultCode(0)
                                        .setFileData(com.google.protobuf.ByteString.copyFrom(content, (int) req.getOffset(), req.getDataSize())).build()), false));
            }
            return taskId;
        }
    }

    /** Types the text into the input box and taps send. */
    static void send(ChatActivity chat, String text) throws Exception {
        ((TextView) AppTestSupport.find(chat, "edit_input_text")).setText(text);
        // The typed text replaces whatever was in the box. The one-second settle lets the send
        // reach the server.
        AppTestSupport.click(chat, "button_send");
        AppTestSupport.settle(1000);
    }
}
