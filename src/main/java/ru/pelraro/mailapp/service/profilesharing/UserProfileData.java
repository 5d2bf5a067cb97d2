/*
 * Holds one user profile both as an ORMLite row of the profile_data table and as a Parcelable sent
 * across Binder. The database fills the annotated fields. extra is never stored and is set only in
 * memory before the object is written to a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order.
 */
package ru.pelraro.mailapp.service.profilesharing;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "profile_data")
public class UserProfileData implements Parcelable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    /**
     * The email column is unique, so two rows cannot share an address.
     */
    @DatabaseField(columnName = "email", unique = true)
    private String email;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "surname")
    private String surname;

    /**
     * Holds Long.MIN_VALUE until the database or the full constructor sets a value.
     */
    @DatabaseField(columnName = "birthdate")
    private long birthDate = Long.MIN_VALUE;

    @DatabaseField(columnName = "phone")
    private String phone;

    @DatabaseField(columnName = "is_phone_verified")
    private boolean phoneVerified;

    // This data is not saved in database, but returned to client
    private String extra;

    public UserProfileData() {
        // Required for DB
    }

    /**
     * id stays 0 here; because of generatedId, the database assigns it when the row is created.
     */
    public UserProfileData(final String email,
                           final String name,
                           final String surname,
                           final long birthDate,
                           final String phone,
                           final boolean phoneVerified) {

        this.email = email;
        this.name = name;
        this.surname = surname;
        this.birthDate = birthDate;
        this.phone = phone;
        this.phoneVerified = phoneVerified;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeString(this.surname);
        dest.writeLong(birthDate);
        dest.writeString(this.phone);
        // The boolean travels as one byte, 1 for true and 0 for false, and the reader treats only
        // 1 as true.
        dest.writeByte((byte) (phoneVerified ? 1 : 0));
        dest.writeString(this.extra);
    }

    /**
     * Package-private, so CREATOR builds instances from here. The reads must mirror writeToParcel
     * field for field, since a Parcel carries no field names.
     */
    UserProfileData(final Parcel data) {
        this.id = data.readInt();
        this.email = data.readString();
        this.name = data.readString();
        this.surname = data.readString();
        this.birthDate = data.readLong();
        this.phone = data.readString();
        this.phoneVerified = data.readByte() == 1;
        this.extra = data.readString();
    }

    public static final Parcelable.Creator<UserProfileData> CREATOR =
            new Parcelable.Creator<UserProfileData>() {

        @Override
        public UserProfileData createFromParcel(Parcel source) {
            return new UserProfileData(source);
        }

        @Override
        public UserProfileData[] newArray(int size) {
            return new UserProfileData[size];
        }
    };

    /**
     * Copies every field, extra included; the String fields point at the same immutable strings.
     */
    public UserProfileData copy() {
        final UserProfileData copy = new UserProfileData();
        copy.id = this.id;
        copy.email = this.email;
        copy.name = this.name;
        copy.surname = this.surname;
        copy.birthDate = this.birthDate;
        copy.phone = this.phone;
        copy.phoneVerified = this.phoneVerified;
        copy.extra = this.extra;
        return copy;
    }
}
