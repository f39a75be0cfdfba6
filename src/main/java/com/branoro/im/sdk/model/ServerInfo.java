/*
 * Describes the servers the client uses: file, user and IM servers as IP and port pairs, and a map
 * server as a URL. Gson fills it from JSON using the SerializedName keys. It can also be passed
 * between Android components as a Parcelable, with each nested entity writing its own fields.
 * writeToParcel and the Parcel constructor must keep the same order: file, map, user, then the IM
 * array.
 */
package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServerInfo implements Parcelable {

    /**
     * 文件、图片服务器（HTTP）
     */
    @SerializedName("file_server")
    private ServerEntity fileServer;

    /**
     * 地图服务器
     */
    @SerializedName("map_server")
    private URLEntity mapServer;


    /**
     * 用户服务器
     */
    @SerializedName("user_server")
    private ServerEntity userServer;

    /**
     * IM服务器
     */
    @SerializedName("im_server")
    private ServerEntity[] imServers;

    /**
     * Public no-argument constructor, alongside the protected Parcel one, for building an empty
     * instance to fill through the setters.
     */
    public ServerInfo() {
    }

    public ServerEntity getFileServer() {
        return fileServer;
    }

    public void setFileServer(ServerEntity fileServer) {
        this.fileServer = fileServer;
    }

    public URLEntity getMapServer() {
        return mapServer;
    }

    public void setMapServer(URLEntity mapServer) {
        this.mapServer = mapServer;
    }

    public ServerEntity getUserServer() {
        return userServer;
    }

    public void setUserServer(ServerEntity userServer) {
        this.userServer = userServer;
    }

    public ServerEntity[] getImServers() {
        return imServers;
    }

    public void setImServers(ServerEntity[] imServers) {
        this.imServers = imServers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name before its fields, so readParcelable
        // can rebuild the right type; a null field is written as a marker and read back as null.
        dest.writeParcelable(this.fileServer, flags);
        dest.writeParcelable(this.mapServer, flags);
        dest.writeParcelable(this.userServer, flags);
        // Writes the array length and then each element's fields without class names; a null array
        // is read back as null, and so is a null element.
        dest.writeTypedArray(this.imServers, flags);
    }

    protected ServerInfo(Parcel in) {
        this.fileServer = in.readParcelable(ServerEntity.class.getClassLoader());
        this.mapServer = in.readParcelable(URLEntity.class.getClassLoader());
        this.userServer = in.readParcelable(ServerEntity.class.getClassLoader());
        // createTypedArray needs the element's CREATOR because typed arrays carry no class names.
        this.imServers = in.createTypedArray(ServerEntity.CREATOR);
    }

    /**
     * Android finds this public static field by the name CREATOR when it unmarshals a ServerInfo.
     */
    public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
        @Override
        public ServerInfo createFromParcel(Parcel source) {
            return new ServerInfo(source);
        }

        @Override
        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };

    /**
     * Holds a single URL string, parcelled as one string.
     */
    public static class URLEntity implements Parcelable {
        /**
         * url : http://map.example
         */

        private String url;

        public URLEntity() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
        }

        protected URLEntity(Parcel in) {
            this.url = in.readString();
        }

        public static final Creator<URLEntity> CREATOR = new Creator<URLEntity>() {
            @Override
            public URLEntity createFromParcel(Parcel source) {
                return new URLEntity(source);
            }

            @Override
            public URLEntity[] newArray(int size) {
                return new URLEntity[size];
            }
        };
    }

    /**
     * An IP string and an int port; the port stays 0 if it is never set.
     */
    public static class ServerEntity implements Parcelable {
        /**
         * ip : 203.0.113.10
         * port : 80
         */

        private String ip;
        private int port;

        public ServerEntity() {
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The string is written before the int, the same order in which the Parcel constructor
         * reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ip);
            dest.writeInt(this.port);
        }

        protected ServerEntity(Parcel in) {
            this.ip = in.readString();
            this.port = in.readInt();
        }

        public static final Creator<ServerEntity> CREATOR = new Creator<ServerEntity>() {
            @Override
            public ServerEntity createFromParcel(Parcel source) {
                return new ServerEntity(source);
            }

            @Override
            public ServerEntity[] newArray(int size) {
                return new ServerEntity[size];
            }
        };
    }
}
