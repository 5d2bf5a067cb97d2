/*
 * Collects up to two ad parameters from account manager user data for the main mailbox profile.
 * collect returns an empty list when there is no main profile or it is not valid for the account
 * manager. Otherwise it builds an Account from the profile login and calls addParam once per key.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SsoAdParamsCollector {

    private final Context context;

    public SsoAdParamsCollector(Context context) {
        this.context = context;
    }

    public List<Pair<String, String>> collect() {
        final AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context);
        final MailboxProfile mailboxProfile = CommonDataManager.getInstance(context).getMainProfile().getProfile();
        List<Pair<String, String>> result = new ArrayList<>();
        if (mailboxProfile != null && mailboxProfile.isValid(accountManagerWrapper)) {
            final Account account = new Account(mailboxProfile.getLogin(), "com.my.mail");
            addParam(accountManagerWrapper, account, new AdParam(AdParamsKeys.AGE.userData(), "adv_sso1"), result);
            addParam(accountManagerWrapper, account, new AdParam(AdParamsKeys.GENDER.userData(), "adv_sso2"), result);
        }
        return result;
    }

    private void addParam(AccountManagerWrapper accountManagerWrapper, Account account, AdParam adParam, List<Pair<String, String>> result) {
        // Reads the user data under the param's key and adds a pair of the param's value string
        // and the data read. Null or empty data is skipped, so the result holds 0, 1 or 2 pairs.
        String age = accountManagerWrapper.getUserData(account, adParam.getKey());
        if (!TextUtils.isEmpty(age)) {
            result.add(new Pair<>(adParam.getValue(), age));
        }
    }

    /**
     * key is the user data key that is read; value becomes the first element of each result pair.
     */
    private static class AdParam {
        private final String key;
        private final String value;

        public AdParam(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
