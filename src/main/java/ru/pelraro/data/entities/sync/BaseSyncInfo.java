/*
 * Holds the columns that every sync info table shares: the generated row id and the account login.
 * Subclasses carry the change itself and pass the login up through the protected constructor.
 */
package ru.pelraro.data.entities.sync;

import android.provider.BaseColumns;
import com.j256.ormlite.field.DatabaseField;
import java.io.Serializable;
import ru.pelraro.data.entities.Identifier;

/**
 * The row id and the account of a change that waits to be sent to the server; the subclasses add
 * what changed.
 */
public abstract class BaseSyncInfo implements BaseColumns, Serializable, Identifier<Integer> {

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mId;
    @DatabaseField(columnName = "login")
    private String mLogin;

    protected BaseSyncInfo() {
    }

    protected BaseSyncInfo(String login) {
        mLogin = login;
    }

    @Override
    public Integer getId() {
        return mId;
    }

    public String getLogin() {
        return mLogin;
    }

    /**
     * Rejects null: passing null throws IllegalArgumentException and the old id stays as it was.
     */
    @Override
    public void setId(Integer id) {
        if (id == null) {
            throw new IllegalArgumentException("Value can't be null!");
        }
        mId = id;
    }
}
