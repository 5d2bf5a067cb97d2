/*
 * Pairs parsed advertising contents with their parameters. Both are set once in the constructor
 * and read back through getters, and the collection reference is stored as given rather than
 * copied.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collection;

import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.logic.content.AdvertisingContent;

public class AdvertisingData {
    private final Collection<AdvertisingContent> contents;
    private final AdvertisingParameters parameters;

    public AdvertisingData(Collection<AdvertisingContent> contents, AdvertisingParameters parameters) {
        this.contents = contents;
        this.parameters = parameters;
    }

    public Collection<AdvertisingContent> getContents() {
        return contents;
    }

    public AdvertisingParameters getParameters() {
        return parameters;
    }
}
