/*
 * Base of the settings tree: every field has a fixed name and a changed flag, and the subclasses
 * either hold one typed value or a list of child fields. Static factories create each kind, and
 * the isX/asX pairs let callers test the kind with instanceof before casting, since an asX call on
 * the wrong kind throws ClassCastException. Fields order by name, and ObjectField relies on that
 * order to sort its children.
 */
package ru.pelraro.flexsettings.model;

public abstract class Field implements Comparable {
    /**
     * Starts false and stays set once markChanged is called.
     */
    private boolean changed;

    private final String name;

    @Override
    public int compareTo(Object another) {
        return compareByName((Field) another);
    }

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * The flag is only ever set here; clearing it is left to copyWithName(false).
     */
    public void markChanged() {
        changed = true;
    }

    /**
     * Despite the name, this copies nothing; it assigns the flag to the given value, so passing
     * false clears it.
     */
    public void copyWithName(boolean changed) {
        this.changed = changed;
    }

    public static StringField newStringField(String name) {
        return new StringField(name);
    }

    public boolean isStringField() {
        return this instanceof StringField;
    }

    public StringField asStringField() {
        return (StringField) this;
    }

    public static BooleanField newBooleanField(String name) {
        return new BooleanField(name);
    }

    public boolean isBooleanField() {
        return this instanceof BooleanField;
    }

    public BooleanField asBooleanField() {
        return (BooleanField) this;
    }

    public static IntegerField newIntegerField(String name) {
        return new IntegerField(name);
    }

    public boolean isIntegerField() {
        return this instanceof IntegerField;
    }

    public IntegerField asIntegerField() {
        return (IntegerField) this;
    }

    public static LongField newLongField(String name) {
        return new LongField(name);
    }

    public boolean isLongField() {
        return this instanceof LongField;
    }

    public LongField asLongField() {
        return (LongField) this;
    }

    public static FreeObjectField newFreeObjectField(String name, Field template) {
        return new FreeObjectField(name, template);
    }

    public static StrictObjectField newStrictObjectField(String name, Field... fields) {
        return new StrictObjectField(name, fields);
    }

    public boolean isStrictObjectField() {
        return this instanceof StrictObjectField;
    }

    public StrictObjectField asStrictObjectField() {
        return (StrictObjectField) this;
    }

    /**
     * True for both StrictObjectField and FreeObjectField, since both extend ObjectField.
     */
    public boolean isObjectField() {
        return this instanceof ObjectField;
    }

    public ObjectField asObjectField() {
        return (ObjectField) this;
    }

    public boolean isFreeObjectField() {
        return this instanceof FreeObjectField;
    }

    public FreeObjectField asFreeObjectField() {
        return (FreeObjectField) this;
    }

    public static EmptyField newEmptyField(String name) {
        return new EmptyField(name);
    }

    /**
     * Plain String.compareTo, so the order is case-sensitive by character code: "Zoom" sorts
     * before "alpha".
     */
    public int compareByName(Field other) {
        return getName().compareTo(other.getName());
    }

    /**
     * Each value subclass returns a new field of its own kind with this name and its default
     * value.
     */
    public abstract Field copyWithName(String toWhat);
}
