package ru.pelraro.auth;

/**
 * Thin pass-through to an AuthAppProvider; adds no caching or checks.
 */
public class AuthStrategyFacade {

    private final AuthAppProvider provider;

    public AuthStrategyFacade(AuthAppProvider provider) {
        this.provider = provider;
    }

    public AuthApp getFirstAuthApp() {
        return provider.getFirstAuthApp();
    }

    public AuthApp getSecondAuthApp() {
        return provider.getSecondAuthApp();
    }

    public AuthApp getThirdAuthApp() {
        return provider.getThirdAuthApp();
    }

    public AuthApp getFourthAuthApp() {
        return provider.getFourthAuthApp();
    }

    public AuthApp getFifthAuthApp() {
        return provider.getFifthAuthApp();
    }

    public AuthApp getSixthAuthApp() {
        return provider.getSixthAuthApp();
    }

    public AuthApp getSeventhAuthApp() {
        return provider.getSeventhAuthApp();
    }
}
