/*
 * Builds UserMailCloudInfo from one of two sources. One is a server CloudInfoData, copied field by
 * field. The other is strings stored as user data on an Android account, read through
 * AccountManagerWrapper under seven keys. There, booleans and longs are parsed, false or 0 stands
 * in when a key is absent or empty, and UNKNOWN is used for a missing account type. Both paths
 * fill the same eight builder fields.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.text.TextUtils;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.data.cmd.server.CloudInfoCommand;

public class CloudInfoFactory {

    public UserMailCloudInfo fromServerInfo(CloudInfoCommand.CloudInfoData serverData) {
        return UserMailCloudInfo.builder()
                .setAccount(serverData.getAccount())
                .setAccountType(serverData.getAccountType())
                .setCloudBlocked(serverData.isCloudBlocked())
                .setCloudExists(serverData.isCloudExists())
                .setCloudFrozen(serverData.isCloudFrozen())
                .setTotalBytes(serverData.getTotalBytes())
                .setUsedBytes(serverData.getUsedBytes())
                .setOverQuota(serverData.isOverQuota())
                .build();
    }

    public UserMailCloudInfo fromAccount(Account account, AccountManagerWrapper authenticator) {
        UserMailCloudInfo.AccountType accountType = UserMailCloudInfo.AccountType.UNKNOWN;
        String type = authenticator.getUserData(account, "account_key_cloud_account_type");
        if (!TextUtils.isEmpty(type)) {
            // valueOf accepts only an exact enum constant name. Any other non-empty string throws
            // IllegalArgumentException instead of falling back to UNKNOWN.
            accountType = UserMailCloudInfo.AccountType.valueOf(type);
        }

        boolean frozen;
        boolean blocked;
        boolean exists;
        long total;
        long used;
        boolean overQuota;
        String cloudBlocked = authenticator.getUserData(account, "account_key_is_cloud_blocked");
        if (!TextUtils.isEmpty(cloudBlocked)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other
            // non-empty text reads as false.
            blocked = Boolean.parseBoolean(cloudBlocked);
        } else {
            blocked = false;
        }

        String cloudExists = authenticator.getUserData(account, "account_key_is_cloud_exists");
        if (!TextUtils.isEmpty(cloudExists)) {
            exists = Boolean.parseBoolean(cloudExists);
        } else {
            exists = false;
        }

        String cloudFrozen = authenticator.getUserData(account, "account_key_is_cloud_frozen");
        if (!TextUtils.isEmpty(cloudFrozen)) {
            frozen = Boolean.parseBoolean(cloudFrozen);
        } else {
            frozen = false;
        }

        String cloudTotalBytes = authenticator.getUserData(account, "account_key_cloud_total_bytes");
        if (!TextUtils.isEmpty(cloudTotalBytes)) {
            // Long.parseLong throws NumberFormatException on text that is not a number, so one
            // malformed stored value makes the whole call fail.
            total = Long.parseLong(cloudTotalBytes);
        } else {
            total = 0;
        }

        String cloudUsedBytes = authenticator.getUserData(account, "account_key_cloud_used_bytes");
        if (!TextUtils.isEmpty(cloudUsedBytes)) {
            used = Long.parseLong(cloudUsedBytes);
        } else {
            used = 0;
        }

        String cloudOverQuota = authenticator.getUserData(account, "account_key_is_cloud_overquota");
        if (!TextUtils.isEmpty(cloudOverQuota)) {
            overQuota = Boolean.parseBoolean(cloudOverQuota);
        } else {
            overQuota = false;
        }

        return UserMailCloudInfo.builder()
                .setAccount(account.name)
                .setAccountType(accountType)
                .setCloudBlocked(blocked)
                .setCloudExists(exists)
                .setCloudFrozen(frozen)
                .setTotalBytes(total)
                .setUsedBytes(used)
                .setOverQuota(overQuota)
                .build();
    }
}
