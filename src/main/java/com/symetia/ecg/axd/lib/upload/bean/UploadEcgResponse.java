/*
 * Holds the reply to an ECG upload as ten strings (return code, error message, diag and verify
 * total and used counts, start and stop dates, member id and ECG id) so it can be handed between
 * Android components as a Parcelable. UploadEcgTools fills it through the setters after a
 * successful upload. writeToParcel and the Parcel constructor walk the fields in one fixed order.
 * CREATOR lets the platform rebuild an instance from that stream.
 */
package com.symetia.ecg.axd.lib.upload.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadEcgResponse implements Parcelable {
    /**
     * ret_code : string
     * err_msg : string
     * diagTotalNum : string
     * diagUsedNum : string
     * stopDate : string
     * startDate : string
     * verifyTotalNum : string
     * verifyUsedNum : string
     * memberId : string
     * ecgId : string
     *
     */
    private String ret_code;
    private String err_msg;
    /**
     * Counts and dates are kept as the server's text, and the setters do no parsing or checks, so
     * a missing value stays null or empty rather than becoming zero.
     */
    private String diagTotalNum;
    private String diagUsedNum;
    private String stopDate;
    private String startDate;
    private String verifyTotalNum;
    private String verifyUsedNum;
    private String memberId;
    private String ecgId;

    public UploadEcgResponse() {
    }

    /**
     * This accessor pair, named with "Dial", reads and writes the diagTotalNum field;
     * UploadEcgTools fills it from the server key diag_total_num.
     */
    public String getDialTotalNum() {
        return diagTotalNum;
    }

    public void setDialTotalNum(String dialTotalNum) {
        this.diagTotalNum = dialTotalNum;
    }

    /**
     * This pair reads and writes diagUsedNum, filled from the server key diag_used_num.
     */
    public String getDialUsedNum() {
        return diagUsedNum;
    }

    public void setDialUsedNum(String dialUsedNum) {
        this.diagUsedNum = dialUsedNum;
    }

    public String getEcgId() {
        return ecgId;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getVerifyTotalNum() {
        return verifyTotalNum;
    }

    public void setVerifyTotalNum(String verifyTotalNum) {
        this.verifyTotalNum = verifyTotalNum;
    }

    public String getVerifyUsedNum() {
        return verifyUsedNum;
    }

    public void setVerifyUsedNum(String verifyUsedNum) {
        this.verifyUsedNum = verifyUsedNum;
    }


    @Override
    public String toString() {
        // Every field is printed, and a null field appears as the text null.
        return "UploadEcgResponse{" +
                "ret_code='" + ret_code + '\'' +
                ", err_msg='" + err_msg + '\'' +
                ", diagTotalNum='" + diagTotalNum + '\'' +
                ", diagUsedNum='" + diagUsedNum + '\'' +
                ", stopDate='" + stopDate + '\'' +
                ", startDate='" + startDate + '\'' +
                ", verifyTotalNum='" + verifyTotalNum + '\'' +
                ", verifyUsedNum='" + verifyUsedNum + '\'' +
                ", memberId='" + memberId + '\'' +
                ", ecgId='" + ecgId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly: for
        // example, swapping the stopDate and startDate writes would swap the two dates on the
        // receiving side. writeString accepts null, and the value is read back as null.
        dest.writeString(this.ret_code);
        dest.writeString(this.err_msg);
        dest.writeString(this.diagTotalNum);
        dest.writeString(this.diagUsedNum);
        dest.writeString(this.stopDate);
        dest.writeString(this.startDate);
        dest.writeString(this.verifyTotalNum);
        dest.writeString(this.verifyUsedNum);
        dest.writeString(this.memberId);
        dest.writeString(this.ecgId);
    }

    protected UploadEcgResponse(Parcel in) {
        // Each read consumes the next string in the order writeToParcel wrote them.
        this.ret_code = in.readString();
        this.err_msg = in.readString();
        this.diagTotalNum = in.readString();
        this.diagUsedNum = in.readString();
        this.stopDate = in.readString();
        this.startDate = in.readString();
        this.verifyTotalNum = in.readString();
        this.verifyUsedNum = in.readString();
        this.memberId = in.readString();
        this.ecgId = in.readString();
    }

    /**
     * The platform locates this public static final CREATOR field by name when unparcelling, so it
     * must keep that name and modifiers.
     */
    public static final Creator<UploadEcgResponse> CREATOR = new Creator<UploadEcgResponse>() {
        @Override
        public UploadEcgResponse createFromParcel(Parcel source) {
            return new UploadEcgResponse(source);
        }

        @Override
        public UploadEcgResponse[] newArray(int size) {
            // The returned array holds only nulls; the caller fills it.
            return new UploadEcgResponse[size];
        }
    };
}
