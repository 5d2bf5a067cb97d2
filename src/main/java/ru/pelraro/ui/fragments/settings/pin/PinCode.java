/*
 * A value object for a four-character PIN, built from a character list or from a string. Equality
 * and hash code depend only on the PIN text, so two entries can be compared directly. It is
 * Serializable, so it can be stored in a Bundle or in Intent extras.
 */
package ru.pelraro.ui.fragments.settings.pin;

import java.io.Serializable;
import java.util.List;

public class PinCode implements Serializable{
    private final String pin;

    public PinCode(List<Character> pinList){
        // The length is checked before joining, e.g. ['1','2','3','4'] gives "1234", while three
        // or five elements throw.
        if (pinList.size() != 4){
            throw new IllegalArgumentException("pin lenth != 4");
        }
        StringBuilder builder = new StringBuilder();
        for (Character c : pinList){
            builder.append(c);
        }
        pin = builder.toString();
    }

    public PinCode(String pin){
        // Length counts UTF-16 units, and a null string throws NullPointerException.
        if (pin.length() != 4){
            throw new IllegalArgumentException("pin lenth != 4");
        }
        this.pin = pin;
    }

    public String getPin(){
        return pin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a PinCode.
        if (o == null || getClass() != o.getClass()) return false;

        PinCode pinCode = (PinCode) o;

        return pin.equals(pinCode.pin);
    }

    @Override
    public int hashCode() {
        return pin.hashCode();
    }
}
