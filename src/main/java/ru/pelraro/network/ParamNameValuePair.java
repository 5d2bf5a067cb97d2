/*
 * A name/value pair with an extra position index, used for repeated parameters such as collection
 * items. Equality and ordering look only at the name and the index, never the value.
 */
package ru.pelraro.network;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamNameValuePair extends BasicNameValuePair implements Comparable<NameValuePair> {
    private int mIndex;

    public ParamNameValuePair(String name, String value, int index) {
        this(name, value);
        mIndex = index;
    }

    public ParamNameValuePair(String name, String value) {
        super(name, value);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!(object instanceof NameValuePair)) {
            return false;
        }
        NameValuePair valuePair = (NameValuePair) object;
        // Only another ParamNameValuePair can be equal, and only when name and index match; the
        // value is ignored, so ("ids","1",0) equals ("ids","2",0).
        boolean result = getName().equals(valuePair.getName()) && valuePair instanceof ParamNameValuePair;
        if (result) {
            result = mIndex == ((ParamNameValuePair) valuePair).getIndex();
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int multiplier = 31;
        return super.hashCode() * multiplier + mIndex;
    }

    @Override
    public String toString(){
        return getName()+"="+getValue();
    }

    @Override
    public int compareTo(NameValuePair another) {
        final String thisName = this.getName();
        final String otherName = another.getName();
        // Sorts by name first and then by index, so ("ids",_,0) comes before ("ids",_,2) because 0
        // - 2 = -2; a plain NameValuePair with the same name compares as 0.
        int expr = thisName.compareTo(otherName);
        if (expr == 0 && another instanceof ParamNameValuePair) {
            return mIndex - ((ParamNameValuePair) another).getIndex();
        }
        return expr;
    }

    public int getIndex() {
        return mIndex;
    }
}
