/*
 * Advertising content info of the interstitial type at a given location; visitors receive only
 * that location.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;

public class InterstitialAdvertisingContentInfo extends AdvertisingContentInfo {

    private static final long serialVersionUID = 3682159447244983360L;

    public InterstitialAdvertisingContentInfo(AdLocation location) {
        super(Advertising.Type.INTERSTITIAL, location);
    }

    @Override
    public <V> V acceptVisitor(AdvertisingContentInfoVisitor<V> visitor) {
        return visitor.visitLocation(getLocation());
    }
}
