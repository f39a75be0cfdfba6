/*
 * Hand-written protobuf-lite messages for the file channel, built on a shared PbMessage base that
 * supplies parsing and size calculation. Each message starts from proto3-style defaults (empty
 * string, 0, a default enum constant), leaves default scalars out when encoding but writes any
 * enum field unconditionally, and decodes by matching raw wire tags in readField. Messages are
 * made through a Builder whose setters reject null objects, or decoded with the static parseFrom;
 * the protobuf Builder and Parser hooks are unsupported. Two int-backed enums give the transfer
 * mode and the reported file state, and an unknown enum number on the wire leaves the default in
 * place.
 */
package com.branoro.im.sdk.model;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 文件通道的 protobuf(lite) 消息, 包体为 [sq:2][cmd:1][message] (见 FileCmdType).
 * Field numbers follow the declaration order of each message.
 */
public final class IMFile {

    /**
     * IMFile is only a namespace for the nested types and is never instantiated.
     */
    private IMFile() {
    }

    /**
     * 传输方式
     */
    public enum FileType {
        FILE_TYPE_ONLINE(1),//在线文件
        FILE_TYPE_OFFLINE(2);//离线文件

        /**
         * The wire number: getNumber is what writeEnum sends and what valueOf(int) looks up.
         */
        private final int value;

        FileType(int value) {
            this.value = value;
        }

        public int getNumber() {
            return value;
        }

        /**
         * Searches the constants linearly and returns null, not an exception, for any other
         * number, so every caller must handle null: readField keeps its default and FileStateInfo
         * falls back to offline. This overloads the enum's built-in valueOf(String) and does not
         * replace it.
         */
        public static FileType valueOf(int value) {
            for (FileType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /**
     * 文件传输状态
     */
    public enum ClientFileState {
        CLIENT_FILE_DONE(1),//完成
        CLIENT_FILE_CANCEL(2),//取消
        CLIENT_FILE_PAUSE(3),//暂停
        CLIENT_FILE_RESUME(4),//继续
        CLIENT_FILE_ERROR(5);//出错

        private final int value;

        ClientFileState(int value) {
            this.value = value;
        }

        public int getNumber() {
            return value;
        }

        /**
         * Same lookup for the five states; any number outside 1 to 5 gives null.
         */
        public static ClientFileState valueOf(int value) {
            for (ClientFileState state : values()) {
                if (state.value == value) return state;
            }
            return null;
        }
    }

    /**
     * Common lite-message plumbing: each message writes and reads its own fields.
     */
    abstract static class PbMessage extends AbstractMessageLite {

        /**
         * Each message implements this to write its non-default fields. Both writeTo and
         * getSerializedSize go through it, which keeps the two in step.
         */
        abstract void writeFields(CodedOutputStream output) throws IOException;

        /**
         * Handles one tag that mergeFrom has already read: returns true after consuming a known
         * field, or false for an unknown tag so mergeFrom can skip it. A known field number
         * arriving with another wire type forms a different tag and is skipped too, so fileSize
         * sent as length-delimited arrives as tag 42, which IMSendFileReq ignores, leaving
         * fileSize at 0.
         */
        abstract boolean readField(CodedInputStream input, int tag) throws IOException;

        /**
         * Fills this message's fields in place; a field that occurs twice is simply assigned
         * twice, so the last value wins.
         */
        void mergeFrom(byte[] data) throws InvalidProtocolBufferException {
            try {
                CodedInputStream input = CodedInputStream.newInstance(data);
                while (true) {
                    int tag = input.readTag();
                    // readTag returns 0 at end of input, which ends a normal parse.
                    if (tag == 0) break;
                    // For an unknown tag, skipField consumes the field; it returns false on an
                    // end-group tag, which stops parsing and keeps the fields read so far.
                    if (!readField(input, tag) && !input.skipField(tag)) break;
                }
            } catch (InvalidProtocolBufferException e) {
                // Already the protobuf exception type, so it is rethrown unchanged; it must be
                // caught before IOException, its superclass.
                throw e;
            } catch (IOException e) {
                // Any other I/O failure is reported as a malformed message, so parseFrom has only
                // one checked exception.
                throw new InvalidProtocolBufferException(e.getMessage());
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // AbstractMessageLite.toByteArray sizes its array with getSerializedSize and then
            // calls writeTo, so both must produce exactly the same bytes.
            writeFields(output);
        }

        @Override
        public int getSerializedSize() {
            // Computes the size by encoding into a throwaway buffer, which costs a full extra
            // encode on every call because nothing is cached.
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream output = CodedOutputStream.newInstance(bytes);
                writeFields(output);
                output.flush();
                return bytes.size();
            } catch (IOException e) {
                // Wrapped as unchecked because the overridden method cannot declare IOException.
                throw new RuntimeException(e);
            }
        }

        @Override
        public Parser<? extends MessageLite> getParserForType() {
            // The Parser, newBuilderForType and toBuilder hooks are unsupported and library code
            // that calls them fails, so decode with the static parseFrom and build with
            // newBuilder.
            throw new UnsupportedOperationException();
        }

        @Override
        public MessageLite.Builder newBuilderForType() {
            throw new UnsupportedOperationException();
        }

        @Override
        public MessageLite.Builder toBuilder() {
            throw new UnsupportedOperationException();
        }

        @Override
        public MessageLite getDefaultInstanceForType() {
            // Returns null, since no default instance exists for these messages.
            return null;
        }

        @Override
        public boolean isInitialized() {
            // These messages have no required fields, so every one counts as initialized.
            return true;
        }
    }

    /**
     * 上传文件请求
     */
    public static final class IMSendFileReq extends PbMessage {
        /**
         * With these defaults, a request built with nothing set encodes only field 6.
         */
        private String appKey = "";
        private String fileMd5 = "";
        private String toUserId = "";
        private String fileName = "";
        private long fileSize = 0L;
        private FileType transMode = FileType.FILE_TYPE_OFFLINE;
        private String fromUserId = "";
        private String fromUserToken = "";
        private int fileAction = 0;

        public String getAppKey() {
            return appKey;
        }

        public String getFileMd5() {
            return fileMd5;
        }

        public String getToUserId() {
            return toUserId;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public FileType getTransMode() {
            return transMode;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public String getFromUserToken() {
            return fromUserToken;
        }

        public int getFileAction() {
            return fileAction;
        }

        /**
         * Each call returns a fresh Builder over a new default message.
         */
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Starts from a default instance and merges the bytes, so fields absent from the input
         * keep their defaults and an empty array yields an all-default request with mode OFFLINE.
         */
        public static IMSendFileReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
            IMSendFileReq message = new IMSendFileReq();
            message.mergeFrom(data);
            return message;
        }

        @Override
        void writeFields(CodedOutputStream output) throws IOException {
            // Empty strings and zeros are not written, so a value explicitly set to "" or 0 looks
            // the same to a parser as one never set.
            if (!appKey.isEmpty()) output.writeString(1, appKey);
            if (!fileMd5.isEmpty()) output.writeString(2, fileMd5);
            if (!toUserId.isEmpty()) output.writeString(3, toUserId);
            if (!fileName.isEmpty()) output.writeString(4, fileName);
            if (fileSize != 0) output.writeInt64(5, fileSize);
            // Written even at its default, so FILE_TYPE_OFFLINE always produces field 6 with value
            // 2.
            output.writeEnum(6, transMode.getNumber());
            if (!fromUserId.isEmpty()) output.writeString(7, fromUserId);
            if (!fromUserToken.isEmpty()) output.writeString(8, fromUserToken);
            if (fileAction != 0) output.writeInt32(9, fileAction);
        }

        @Override
        boolean readField(CodedInputStream input, int tag) throws IOException {
            // Cases are raw tags, made of the field number shifted left three bits plus the wire
            // type: 10 = (1<<3)|2 for the length-delimited appKey, and 40 = (5<<3)|0 for the
            // varint fileSize. Changing a field's number or type means changing both its case here
            // and its write call.
            switch (tag) {
                case 10:
                    appKey = input.readString();
                    return true;
                case 18:
                    fileMd5 = input.readString();
                    return true;
                case 26:
                    toUserId = input.readString();
                    return true;
                case 34:
                    fileName = input.readString();
                    return true;
                case 40:
                    fileSize = input.readInt64();
                    return true;
                // Tag 48 = (6<<3)|0 is the enum, read as a varint.
                case 48: {
                    // An enum number that valueOf does not know leaves transMode unchanged instead
                    // of failing the parse.
                    FileType value = FileType.valueOf(input.readEnum());
                    if (value != null) transMode = value;
                    return true;
                }
                case 58:
                    fromUserId = input.readString();
                    return true;
                case 66:
                    fromUserToken = input.readString();
                    return true;
                // Tag 72 = (9<<3)|0 is the last known field; any other tag reaches default and
                // mergeFrom skips it.
                case 72:
                    fileAction = input.readInt32();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Each Builder wraps one message instance from the start, and build returns that same
         * instance. Setters called after build therefore still change the built message, and a
         * second build returns the same object.
         */
        public static final class Builder {
            private final IMSendFileReq message = new IMSendFileReq();

            public Builder setAppKey(String value) {
                // Object-typed setters throw NullPointerException on null, while numeric setters
                // accept any value, including negatives.
                if (value == null) throw new NullPointerException();
                message.appKey = value;
                return this;
            }

            public Builder setFileMd5(String value) {
                if (value == null) throw new NullPointerException();
                message.fileMd5 = value;
                return this;
            }

            public Builder setToUserId(String value) {
                if (value == null) throw new NullPointerException();
                message.toUserId = value;
                return this;
            }

            public Builder setFileName(String value) {
                if (value == null) throw new NullPointerException();
                message.fileName = value;
                return this;
            }

            /**
             * fileSize is written as an int64 varint, and 0 is never sent, so an empty file's size
             * reads back the same as an unset one.
             */
            public Builder setFileSize(long value) {
                message.fileSize = value;
                return this;
            }

            public Builder setTransMode(FileType value) {
                if (value == null) throw new NullPointerException();
                message.transMode = value;
                return this;
            }

            public Builder setFromUserId(String value) {
                if (value == null) throw new NullPointerException();
                message.fromUserId = value;
                return this;
            }

            public Builder setFromUserToken(String value) {
                if (value == null) throw new NullPointerException();
                message.fromUserToken = value;
                return this;
            }

            public Builder setFileAction(int value) {
                message.fileAction = value;
                return this;
            }

            public IMSendFileReq build() {
                return message;
            }
        }
    }

    /**
     * 上传文件请求响应
     */
    public static final class IMSendFileRsp extends PbMessage {
        private String taskId = "";
        private int resultCode = 0;
        private String fromUserId = "";
        private String fileName = "";
        private long fileSize = 0L;

        public String getTaskId() {
            return taskId;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Unknown fields in the input are skipped rather than rejected, so a sender may add fields
         * without breaking this decoder.
         */
        public static IMSendFileRsp parseFrom(byte[] data) throws InvalidProtocolBufferException {
            IMSendFileRsp message = new IMSendFileRsp();
            message.mergeFrom(data);
            return message;
        }

        @Override
        void writeFields(CodedOutputStream output) throws IOException {
            // A response with an empty task id sends no field 1, and the receiver sees taskId as
            // empty.
            if (!taskId.isEmpty()) output.writeString(1, taskId);
            if (resultCode != 0) output.writeInt32(2, resultCode);
            if (!fromUserId.isEmpty()) output.writeString(3, fromUserId);
            if (!fileName.isEmpty()) output.writeString(4, fileName);
            if (fileSize != 0) output.writeInt64(5, fileSize);
        }

        @Override
        boolean readField(CodedInputStream input, int tag) throws IOException {
            switch (tag) {
                case 10:
                    taskId = input.readString();
                    return true;
                // Tag 16 = (2<<3)|0. resultCode uses int32 encoding, so a negative code still
                // round-trips, taking protobuf's ten-byte varint form.
                case 16:
                    resultCode = input.readInt32();
                    return true;
                case 26:
                    fromUserId = input.readString();
                    return true;
                case 34:
                    fileName = input.readString();
                    return true;
                // Tag 40 = (5<<3)|0: the 64-bit fileSize shares the varint wire type with the
                // 32-bit resultCode, and only the field number tells them apart.
                case 40:
                    fileSize = input.readInt64();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Same pattern as the request builder: one shared instance, with null rejected for
         * strings.
         */
        public static final class Builder {
            private final IMSendFileRsp message = new IMSendFileRsp();

            public Builder setTaskId(String value) {
                if (value == null) throw new NullPointerException();
                message.taskId = value;
                return this;
            }

            public Builder setResultCode(int value) {
                message.resultCode = value;
                return this;
            }

            public Builder setFromUserId(String value) {
                if (value == null) throw new NullPointerException();
                message.fromUserId = value;
                return this;
            }

            public Builder setFileName(String value) {
                if (value == null) throw new NullPointerException();
                message.fileName = value;
                return this;
            }

            public Builder setFileSize(long value) {
                message.fileSize = value;
                return this;
            }

            public IMSendFileRsp build() {
                return message;
            }
        }
    }

    /**
     * 获取文件信息请求(下载)
     */
    public static final class IMReceiveFileReq extends PbMessage {
        /**
         * Unlike the upload request, this carries no app key or token, only the task, the
         * receiver, the mode and an action code.
         */
        private String taskId = "";
        private String recUserId = "";
        private FileType transMode = FileType.FILE_TYPE_OFFLINE;
        private int fileAction = 0;

        public String getTaskId() {
            return taskId;
        }

        public String getRecUserId() {
            return recUserId;
        }

        public FileType getTransMode() {
            return transMode;
        }

        public int getFileAction() {
            return fileAction;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static IMReceiveFileReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
            IMReceiveFileReq message = new IMReceiveFileReq();
            message.mergeFrom(data);
            return message;
        }

        @Override
        void writeFields(CodedOutputStream output) throws IOException {
            if (!taskId.isEmpty()) output.writeString(1, taskId);
            if (!recUserId.isEmpty()) output.writeString(2, recUserId);
            // transMode is field 3 here, not 6 as in IMSendFileReq; each message numbers its
            // fields independently, so tags must not be copied between classes.
            output.writeEnum(3, transMode.getNumber());
            if (fileAction != 0) output.writeInt32(4, fileAction);
        }

        @Override
        boolean readField(CodedInputStream input, int tag) throws IOException {
            switch (tag) {
                case 10:
                    taskId = input.readString();
                    return true;
                case 18:
                    recUserId = input.readString();
                    return true;
                // Tag 24 = (3<<3)|0 is the enum, and tag 32 = (4<<3)|0 is fileAction.
                case 24: {
                    FileType value = FileType.valueOf(input.readEnum());
                    if (value != null) transMode = value;
                    return true;
                }
                case 32:
                    fileAction = input.readInt32();
                    return true;
                default:
                    return false;
            }
        }

        public static final class Builder {
            private final IMReceiveFileReq message = new IMReceiveFileReq();

            public Builder setTaskId(String value) {
                if (value == null) throw new NullPointerException();
                message.taskId = value;
                return this;
            }

            public Builder setRecUserId(String value) {
                if (value == null) throw new NullPointerException();
                message.recUserId = value;
                return this;
            }

            public Builder setTransMode(FileType value) {
                if (value == null) throw new NullPointerException();
                message.transMode = value;
                return this;
            }

            /**
             * fileAction is a plain int with no enum behind it; 0 is its default and is never
             * written.
             */
            public Builder setFileAction(int value) {
                message.fileAction = value;
                return this;
            }

            public IMReceiveFileReq build() {
                return message;
            }
        }
    }

    /**
     * 获取文件信息响应
     */
    public static final class IMReceiveFileRsp extends PbMessage {
        private String taskId = "";
        private int resultCode = 0;
        /**
         * These strings stay non-null: they start empty, setters reject null and readString
         * returns a value.
         */
        private String relateTaskId = "";
        private FileType transMode = FileType.FILE_TYPE_OFFLINE;
        private String fileName = "";
        private long fileSize = 0L;
        private String fromUserId = "";

        public String getTaskId() {
            return taskId;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getRelateTaskId() {
            return relateTaskId;
        }

        public FileType getTransMode() {
            return transMode;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static IMReceiveFileRsp parseFrom(byte[] data) throws InvalidProtocolBufferException {
            IMReceiveFileRsp message = new IMReceiveFileRsp();
            message.mergeFrom(data);
            return message;
        }

        @Override
        void writeFields(CodedOutputStream output) throws IOException {
            if (!taskId.isEmpty()) output.writeString(1, taskId);
            if (resultCode != 0) output.writeInt32(2, resultCode);
            if (!relateTaskId.isEmpty()) output.writeString(3, relateTaskId);
            // Field 4 here; it is written even at OFFLINE, so every encoded response carries a
            // mode.
            output.writeEnum(4, transMode.getNumber());
            if (!fileName.isEmpty()) output.writeString(5, fileName);
            if (fileSize != 0) output.writeInt64(6, fileSize);
            if (!fromUserId.isEmpty()) output.writeString(7, fromUserId);
        }

        @Override
        boolean readField(CodedInputStream input, int tag) throws IOException {
            switch (tag) {
                case 10:
                    taskId = input.readString();
                    return true;
                case 16:
                    resultCode = input.readInt32();
                    return true;
                // Tag 26 = (3<<3)|2 is relateTaskId; tags 42 and 58 below are fields 5 and 7, both
                // length-delimited strings.
                case 26:
                    relateTaskId = input.readString();
                    return true;
                case 32: {
                    FileType value = FileType.valueOf(input.readEnum());
                    if (value != null) transMode = value;
                    return true;
                }
                case 42:
                    fileName = input.readString();
                    return true;
                // Tag 48 = (6<<3)|0 is fileSize here, while in IMSendFileReq the same tag 48 is
                // the enum in field 6; each message has its own tag table.
                case 48:
                    fileSize = input.readInt64();
                    return true;
                case 58:
                    fromUserId = input.readString();
                    return true;
                default:
                    return false;
            }
        }

        public static final class Builder {
            private final IMReceiveFileRsp message = new IMReceiveFileRsp();

            public Builder setTaskId(String value) {
                if (value == null) throw new NullPointerException();
                message.taskId = value;
                return this;
            }

            public Builder setResultCode(int value) {
                message.resultCode = value;
                return this;
            }

            public Builder setRelateTaskId(String value) {
                if (value == null) throw new NullPointerException();
                message.relateTaskId = value;
                return this;
            }

            public Builder setTransMode(FileType value) {
                if (value == null) throw new NullPointerException();
                message.transMode = value;
                return this;
            }

            public Builder setFileName(String value) {
                if (value == null) throw new NullPointerException();
                message.fileName = value;
                return this;
            }

            public Builder setFileSize(long value) {
                message.fileSize = value;
                return this;
            }

            public Builder setFromUserId(String value) {
                if (value == null) throw new NullPointerException();
                message.fromUserId = value;
                return this;
            }

            public IMReceiveFileRsp build() {
                return message;
            }
        }
    }

    /**
     * 文件数据请求
     */
    public static final class IMFilePullDataReq extends PbMessage {
        /**
         * Describes one chunk to pull: task, user, mode, a starting offset and a size.
         */
        private String taskId = "";
        private String userId = "";
        private FileType transMode = FileType.FILE_TYPE_OFFLINE;
        /**
         * offset is a long and dataSize an int, so a request can name any position in a large file
         * but at most Integer.MAX_VALUE as its size.
         */
        private long offset = 0L;
        private int dataSize = 0;

        public String getTaskId() {
            return taskId;
        }

        public String getUserId() {
            return userId;
        }

        public FileType getTransMode() {
            return transMode;
        }

        public long getOffset() {
            return offset;
        }

        public int getDataSize() {
            return dataSize;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static IMFilePullDataReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
            IMFilePullDataReq message = new IMFilePullDataReq();
            message.mergeFrom(data);
            return message;
        }

        @Override
        void writeFields(CodedOutputStream output) throws IOException {
            if (!taskId.isEmpty()) output.writeString(1, taskId);
            if (!userId.isEmpty()) output.writeString(2, userId);
            output.writeEnum(3, transMode.getNumber());
            // An offset of 0 is not written, so a request for the first chunk carries no offset
            // field and the receiver reads it back as the default 0.
            if (offset != 0) output.writeInt64(4, offset);
            if (dataSize != 0) output.writeInt32(5, dataSize);
        }

        @Override
        boolean readField(CodedInputStream input, int tag) throws IOException {
            switch (tag) {
                case 10:
                    taskId = input.readString();
                    return true;
                case 18:
                    userId = input.readString();
                    return true;
                case 24: {
                    FileType value = FileType.valueOf(input.readEnum());
                    if (value != null) transMode = value;
                    return true;
                }
                // Tag 32 = (4<<3)|0 reads the 64-bit offset, and tag 40 = (5<<3)|0 reads the
                // 32-bit dataSize.
                case 32:
                    offset = input.readInt64();
                    return true;
                case 40:
                    dataSize = input.readInt32();
                    return true;
                default:
                    return false;
            }
        }

        public static final class Builder {
            private final IMFilePullDataReq message = new IMFilePullDataReq();

            public Builder setTaskId(String value) {
                if (value == null) throw new NullPointerException();
                message.taskId = value;
                return this;
            }

            public Builder setUserId(String value) {
                if (value == null) throw new NullPointerException();
                message.userId = value;
                return this;
            }

            public Builder setTransMode(FileType value) {
                if (value == null) throw new NullPointerException();
                message.transMode = value;
                return this;
            }

            public Builder setOffset(long value) {
                message.offset = value;
                return this;
            }

            public Builder setDataSize(int value) {
                message.dataSize = value;
                return this;
            }

            public IMFilePullDataReq build() {
                return message;
            }
        }
    }

    /**
     * 文件数据请求的响应
     */
    public static final class IMFilePullDataRsp extends PbMessage {
        private String taskId = "";
        private String userId = "";
        private long offset = 0L;
        /**
         * Starts as ByteString.EMPTY rather than null, the setter rejects null and readBytes
         * returns a value, so getFileData never returns null.
         */
        private ByteString fileData = ByteString.EMPTY;
        /**
         * resultCode is field 5 here, while the other responses put it in field 2.
         */
        private int resultCode = 0;

        public String getTaskId() {
            return taskId;
        }

        public String getUserId() {
            return userId;
        }

        public long getOffset() {
            return offset;
        }

        public ByteString getFileData() {
            return fileData;
        }

        public int getResultCode() {
            return resultCode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static IMFilePullDataRsp parseFrom(byte[] data) throws InvalidProtocolBufferException {
            IMFilePullDataRsp message = new IMFilePullDataRsp();
            message.mergeFrom(data);
            return message;
        }

        @Override
        void writeFields(CodedOutputStream output) throws IOException {
            if (!taskId.isEmpty()) output.writeString(1, taskId);
            if (!userId.isEmpty()) output.writeString(2, userId);
            if (offset != 0) output.writeInt64(3, offset);
            // An empty chunk is omitted like other defaults, and the receiver gets fileData back
            // as EMPTY.
            if (!fileData.isEmpty()) output.writeBytes(4, fileData);
            if (resultCode != 0) output.writeInt32(5, resultCode);
        }

        @Override
        boolean readField(CodedInputStream input, int tag) throws IOException {
            switch (tag) {
                case 10:
                    taskId = input.readString();
                    return true;
                case 18:
                    userId = input.readString();
                    return true;
                // Tag 24 = (3<<3)|0: offset is field 3 in this response but field 4 in the pull
                // request.
                case 24:
                    offset = input.readInt64();
                    return true;
                // Tag 34 = (4<<3)|2: the chunk bytes as a length-delimited field; a field of
                // length 0 yields an empty chunk.
                case 34:
                    fileData = input.readBytes();
                    return true;
                case 40:
                    resultCode = input.readInt32();
                    return true;
                default:
                    return false;
            }
        }

        public static final class Builder {
            private final IMFilePullDataRsp message = new IMFilePullDataRsp();

            public Builder setTaskId(String value) {
                if (value == null) throw new NullPointerException();
                message.taskId = value;
                return this;
            }

            public Builder setUserId(String value) {
                if (value == null) throw new NullPointerException();
                message.userId = value;
                return this;
            }

            public Builder setOffset(long value) {
                message.offset = value;
                return this;
            }

            /**
             * ByteString.EMPTY is allowed here, and it leads to the field being left out when
             * encoding.
             */
            public Builder setFileData(ByteString value) {
                if (value == null) throw new NullPointerException();
                message.fileData = value;
                return this;
            }

            public Builder setResultCode(int value) {
                message.resultCode = value;
                return this;
            }

            public IMFilePullDataRsp build() {
                return message;
            }
        }
    }

    /**
     * 文件状态通知
     */
    public static final class IMFileState extends PbMessage {
        private String taskId = "";
        /**
         * Defaults to CLIENT_FILE_DONE (1), and a parsed message keeps that default when field 2
         * is missing or holds a number outside 1 to 5.
         */
        private ClientFileState state = ClientFileState.CLIENT_FILE_DONE;

        public String getTaskId() {
            return taskId;
        }

        public ClientFileState getState() {
            return state;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Decodes a state notice; an empty byte array yields taskId "" and state DONE.
         */
        public static IMFileState parseFrom(byte[] data) throws InvalidProtocolBufferException {
            IMFileState message = new IMFileState();
            message.mergeFrom(data);
            return message;
        }

        @Override
        void writeFields(CodedOutputStream output) throws IOException {
            if (!taskId.isEmpty()) output.writeString(1, taskId);
            // Always written, so even a DONE notice sends field 2 with value 1.
            output.writeEnum(2, state.getNumber());
        }

        @Override
        boolean readField(CodedInputStream input, int tag) throws IOException {
            switch (tag) {
                case 10:
                    taskId = input.readString();
                    return true;
                // Tag 16 = (2<<3)|0: the state as a varint enum.
                case 16: {
                    ClientFileState value = ClientFileState.valueOf(input.readEnum());
                    if (value != null) state = value;
                    return true;
                }
                default:
                    return false;
            }
        }

        public static final class Builder {
            private final IMFileState message = new IMFileState();

            public Builder setTaskId(String value) {
                if (value == null) throw new NullPointerException();
                message.taskId = value;
                return this;
            }

            /**
             * Null is rejected, so no message can be built without a state.
             */
            public Builder setState(ClientFileState value) {
                if (value == null) throw new NullPointerException();
                message.state = value;
                return this;
            }

            public IMFileState build() {
                return message;
            }
        }
    }
}
