/*
 * Abstract base for advertising entries. medPos is fixed at construction, while type and banPos
 * are set through chainable setters. Subclasses implement accept to pass themselves to a visitor.
 * Two entries are equal only when they have the same concrete class and equal medPos, banPos and
 * type.
 */
package ru.pelraro.data.cmd.server.parser.advertising;

import ru.pelraro.logic.content.Advertising;

public abstract class ParserItem {
    private Advertising.Type type;
    private int banPos;
    private int medPos;

    public ParserItem(int medPos) {
        this.medPos = medPos;
    }

    /**
     * Setters return ParserItem, so a chain of them loses the subclass type.
     */
    public ParserItem setType(Advertising.Type type) {
        this.type = type;
        return this;
    }

    public Advertising.Type getType() {
        return type;
    }

    public ParserItem setBanPos(int banPos) {
        this.banPos = banPos;
        return this;
    }

    public int getBanPos() {
        return banPos;
    }

    public int getMedPos() {
        return medPos;
    }

    /**
     * Hands this entry to the visitor method for its kind.
     */
    public abstract void accept(AdvertisingListener.Visitor visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ParserItem that = (ParserItem) o;

        if (medPos != that.medPos)
            return false;
        if (banPos != that.banPos)
            return false;
        if (type != that.type)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // setType must be called before hashing, because type.hashCode() is called directly here,
        // while equals tolerates a null type. Example: with type hash h, medPos 2 and banPos 5,
        // the result is (31*h+2)*31+5.
        int result = type.hashCode();
        result = 31 * result + medPos;
        result = 31 * result + banPos;
        return result;
    }

    @Override
    public String toString() {
        return "{" + "mType = " + type + ", med pos = " + medPos + ", ban pos = " + banPos + "}";
    }
}
