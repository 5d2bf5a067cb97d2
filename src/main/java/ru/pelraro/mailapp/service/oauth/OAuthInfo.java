/*
 * Parcelable reply for a single-account query, carrying an optional login, an optional avatar
 * bitmap and a status code. The factories fill the code from OperationStatus and leave both fields
 * null on failure. The parcel constructor reads the fields back in exactly the order writeToParcel
 * writes them.
 */
package ru.pelraro.mailapp.service.oauth;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class OAuthInfo implements Parcelable {

    @Nullable
    private String login;
    @Nullable
    private Bitmap avatar;
    private int resultCode;

    /**
     * Private, so instances come only from the factories or from a parcel, which keeps the code
     * consistent with the content.
     */
    private OAuthInfo(@Nullable String login, @Nullable Bitmap avatar, int resultCode) {
        this.login = login;
        this.avatar = avatar;
        this.resultCode = resultCode;
    }

    protected OAuthInfo(final Parcel in) {
        login = in.readString();
        // Bitmap's class loader is passed so the nested parcelable can be recreated; a null avatar
        // written by writeParcelable reads back as null.
        avatar = in.readParcelable(Bitmap.class.getClassLoader());
        resultCode = in.readInt();
    }

    public static OAuthInfo createSuccess(@Nullable String login, @Nullable Bitmap avatar) {
        return new OAuthInfo(login, avatar, OperationStatus.RESULT_OK.getCode());
    }

    public static OAuthInfo createAccessDenied() {
        return new OAuthInfo(null, null, OperationStatus.ACCESS_DENIED.getCode());
    }

    public static OAuthInfo createNoAccounts() {
        return new OAuthInfo(null, null, OperationStatus.NO_ACCOUNTS.getCode());
    }

    @Nullable
    public String getLogin() {
        return login;
    }

    @Nullable
    public Bitmap getAvatar() {
        return avatar;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(login);
        dest.writeParcelable(avatar, flags);
        dest.writeInt(resultCode);
    }

    public static final Creator<OAuthInfo> CREATOR = new Creator<OAuthInfo>() {
        @Override
        public OAuthInfo createFromParcel(final Parcel in) {
            return new OAuthInfo(in);
        }

        @Override
        public OAuthInfo[] newArray(final int size) {
            return new OAuthInfo[size];
        }
    };
}
