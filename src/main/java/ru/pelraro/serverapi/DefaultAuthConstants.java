/*
 * Visitor that maps each MailAuthorizationApiType to a fixed string: the account type for legacy,
 * the OAuth access key for Tornado, and an MPOP token key for both MPOP types, which return the
 * same value.
 */
package ru.pelraro.serverapi;

public class DefaultAuthConstants implements MailAuthorizationApiType.Visitor {
    @Override
    public Object visitLegacyMpop() {
        return getMpopTokenKeyLegacy();
    }

    @Override
    public Object visitTornadoMpop() {
        return getMpopTokenKey();
    }

    @Override
    public Object visitTornado() {
        return getOauthTokenKey();
    }

    @Override
    public Object visitLegacy() {
        return getAccountType();
    }

    public String getAccountType() {
        return "ru.pelraro";
    }

    public String getOauthTokenKey() {
        return "ru.pelraro.oauth2.access";
    }

    public String getMpopTokenKey() {
        return "ru.pelraro.mpop.token";
    }

    public String getMpopTokenKeyLegacy() {
        return "ru.pelraro.mpop.token";
    }
}
