/*
 * Ties a red envelope's rid to one receiver or a set of receivers, all kept as strings, and lets
 * the request travel as a Parcel. writeToParcel and the Parcel constructor share the order
 * received_id, rid, received_ids.
 */
package com.branoro.luckymoney.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

public class SendRedEnvelopeRequest implements Parcelable {

    private String received_id;//特定发送人
    private String rid;//红包id
    /**
     * This is a single string. The class applies no splitting or format, so whoever sets it
     * decides how several receivers are encoded.
     */
    private String received_ids;//特定发送人集合

    public String getReceived_id() {
        return received_id;
    }

    public void setReceived_id(String received_id) {
        this.received_id = received_id;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getReceived_ids() {
        return received_ids;
    }

    public void setReceived_ids(String received_ids) {
        this.received_ids = received_ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.received_id);
        dest.writeString(this.rid);
        dest.writeString(this.received_ids);
    }

    public SendRedEnvelopeRequest() {
    }

    protected SendRedEnvelopeRequest(Parcel in) {
        this.received_id = in.readString();
        this.rid = in.readString();
        this.received_ids = in.readString();
    }

    public static final Parcelable.Creator<SendRedEnvelopeRequest> CREATOR = new Parcelable.Creator<SendRedEnvelopeRequest>() {
        @Override
        public SendRedEnvelopeRequest createFromParcel(Parcel source) {
            return new SendRedEnvelopeRequest(source);
        }

        @Override
        public SendRedEnvelopeRequest[] newArray(int size) {
            return new SendRedEnvelopeRequest[size];
        }
    };
}
