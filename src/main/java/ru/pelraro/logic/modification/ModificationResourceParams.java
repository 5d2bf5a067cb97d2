/*
 * An immutable pair: a download URL and the file name it is saved under. The name is joined to the
 * target directory, so it decides where the file lands.
 */
package ru.pelraro.logic.modification;

/**
 * One resource of a modification to fetch: where it lies and the name it is kept under.
 */
public class ModificationResourceParams {

    private final String url;
    private final String name;

    public ModificationResourceParams(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
