package ru.pelraro.serverapi;

/**
 * Params of a request made for an account: its login and the handle of its mailbox. The login
 * names the account whose session the request carries.
 */
public class BaseParams {

    private final String login;
    private final Timestamp timestamp;

    public BaseParams() {
        this(null, null);
    }

    public BaseParams(String login, Timestamp timestamp) {
        this.login = login;
        this.timestamp = timestamp;
    }

    public String getLogin() {
        return login;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseParams that = (BaseParams) o;
        return login != null ? login.equals(that.login) : that.login == null;
    }

    @Override
    public int hashCode() {
        return login != null ? login.hashCode() : 0;
    }
}
