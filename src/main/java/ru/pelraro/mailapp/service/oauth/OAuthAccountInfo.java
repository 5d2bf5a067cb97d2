/*
 * Holds one mail account's profile and activity data, and builds the Bundle replies the service
 * returns for an account-list request. Every reply carries a response code under one key. A
 * successful reply also adds the accounts, each serialized as a JSON string, under a second key,
 * while the error replies carry only the code.
 */
package ru.pelraro.mailapp.service.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthAccountInfo {

    private static final String KEY_MAIL_RESPONSE_CODE = "RESPONSE_CODE";
    private static final String KEY_MAIL_ACCOUNTS = "ACCOUNT_LIST";

    private final String email;
    private final String name;
    private final String surname;
    private final String avatarUrl;
    /**
     * Filled by the service with the account's monthly entrance count.
     */
    private final int entranceCount;
    private final int unreadCount;
    private final Date dateOfBirth;
    private final String phone;
    /**
     * Built in the constructor from the inbox action, or null when no action was given.
     */
    private final Intent inboxIntent;

    /**
     * Package-private, so only code in this package, such as the service answering getAccounts,
     * creates instances.
     */
    OAuthAccountInfo(String email,
                     @Nullable String name,
                     @Nullable String surname,
                     String avatarUrl,
                     int entranceCount,
                     int unreadCount,
                     @Nullable Date dateOfBirth,
                     @Nullable String phone,
                     @Nullable String inboxFolderAction) {
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.avatarUrl = avatarUrl;
        this.entranceCount = entranceCount;
        this.unreadCount = unreadCount;
        this.dateOfBirth = dateOfBirth;
        this.phone = phone;
        // A null or empty action means no inbox intent; otherwise the intent carries this
        // account's email as an extra.
        if (!TextUtils.isEmpty(inboxFolderAction)) {
            this.inboxIntent = new Intent(inboxFolderAction);
            this.inboxIntent.putExtra("account_login", email);
        } else {
            this.inboxIntent = null;
        }
    }

    @NonNull
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getSurname() {
        return surname;
    }

    @NonNull
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getEntranceCount() {
        return entranceCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @Nullable
    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public Intent getInboxIntent() {
        return inboxIntent;
    }

    /**
     * Marks the reply RESULT_OK whatever the list size, and accounts that fail to serialize are
     * dropped, so the list can be shorter than the input.
     */
    static Bundle buildResponse(List<OAuthAccountInfo> accounts) {
        Bundle result = new Bundle();
        result.putInt(KEY_MAIL_RESPONSE_CODE, OperationStatus.RESULT_OK.getCode());
        result.putStringArrayList(KEY_MAIL_ACCOUNTS, serializeAccounts(accounts));
        return result;
    }

    static Bundle accessDeniedBundle() {
        Bundle result = new Bundle();
        result.putInt(KEY_MAIL_RESPONSE_CODE, OperationStatus.ACCESS_DENIED.getCode());

        return result;
    }

    static Bundle remoteErrorBundle() {
        Bundle result = new Bundle();
        result.putInt(KEY_MAIL_RESPONSE_CODE, OperationStatus.REMOTE_ERROR.getCode());

        return result;
    }

    static Bundle noAccountsBundle() {
        Bundle result = new Bundle();
        result.putInt(KEY_MAIL_RESPONSE_CODE, OperationStatus.NO_ACCOUNTS.getCode());

        return result;
    }

    private static ArrayList<String> serializeAccounts(List<OAuthAccountInfo> accounts) {
        ArrayList<String> serializedAccounts = new ArrayList<>();

        // Each account becomes one JSON object string; a JSONException skips only that account,
        // after logging it.
        for (OAuthAccountInfo accountInfo : accounts) {
            try {
                JSONObject serializedAccount = new JSONObject();
                serializedAccount.put("email", accountInfo.getEmail());
                serializedAccount.put("avatar_url", accountInfo.getAvatarUrl());
                // Null optional fields are left out rather than written, so a missing key means
                // the value was null.
                putIfNotNull("name", serializedAccount, accountInfo.getName());
                putIfNotNull("surname", serializedAccount, accountInfo.getSurname());
                serializedAccount.put("entrance_count", accountInfo.getEntranceCount());
                serializedAccount.put("unread_messages_count", accountInfo.getUnreadCount());

                if (accountInfo.getDateOfBirth() != null) {
                    // Stored as epoch milliseconds from Date.getTime, and omitted when there is no
                    // birth date.
                    serializedAccount.put("date_of_birth", accountInfo.getDateOfBirth().getTime());
                }

                putIfNotNull("phone", serializedAccount, accountInfo.getPhone());

                // Only the intent's action is serialized; the email extra is not written.
                if (accountInfo.getInboxIntent() != null) {
                    putIfNotNull(
                            "inbox_intent_action",
                            serializedAccount,
                            accountInfo.getInboxIntent().getAction());
                }

                serializedAccounts.add(serializedAccount.toString());
            } catch (JSONException e) {
                Log.d(OAuthAccountInfo.class.getSimpleName(), "Error while serializing account", e);
            }
        }

        return serializedAccounts;
    }

    private static void putIfNotNull(String key, JSONObject object, @Nullable Object value) throws JSONException {
        if (value != null) {
            object.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "OAuthAccountInfo{" +
                "mEmail='" + email + '\'' +
                ", mName='" + name + '\'' +
                ", mSurname='" + surname + '\'' +
                ", mAvatarUrl='" + avatarUrl + '\'' +
                ", mMonthlyEntranceCount=" + entranceCount +
                ", mUnreadMessagesCount=" + unreadCount +
                ", mDateOfBirth=" + dateOfBirth +
                ", mPhone='" + phone + '\'' +
                ", mInboxFolderIntent=" + inboxIntent +
                '}';
    }
}
