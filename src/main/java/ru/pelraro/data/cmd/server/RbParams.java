/*
 * Carries the slot and buyer id of a request to the rb host, with null-safe value equality so that
 * equal requests compare equal. Each Default factory fills one field and leaves the other null.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.BaseParams;

/**
 * Params of the requests to the rb host: slot, the slot the content is asked for (the {slot} part
 * of the path), and buyeruid, the advertising buyer id, when given.
 */
public class RbParams extends BaseParams {

    /**
     * Sent as part of the URL; Default.fromBuyerUid leaves it null.
     */
    @Param(method = HttpMethod.URL, name = "slot")
    private final String slot;
    @Param(method = HttpMethod.GET, name = "buyeruid")
    private final String buyerUid;

    protected RbParams(String slot, String buyerUid) {
        this.slot = slot;
        this.buyerUid = buyerUid;
    }

    public String getSlot() {
        return slot;
    }

    public String getBuyerUid() {
        return buyerUid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RbParams that = (RbParams) o;
        // Each field is compared null-safely: two nulls match, while a null and a value do not.
        return (slot != null ? slot.equals(that.slot) : that.slot == null)
                && (buyerUid != null ? buyerUid.equals(that.buyerUid) : that.buyerUid == null);
    }

    @Override
    public int hashCode() {
        // A null field adds 0 at its place in the sum, so two nulls hash to 0.
        return 31 * (slot != null ? slot.hashCode() : 0) + (buyerUid != null ? buyerUid.hashCode() : 0);
    }

    public static class Default extends RbParams {

        private Default(String slot, String buyerUid) {
            super(slot, buyerUid);
        }

        /**
         * Builds params holding only the slot; buyerUid stays null.
         */
        public static Default fromSlot(Context context, String slot) {
            return new Default(slot, null);
        }

        /**
         * For the advertising request, which names its own path.
         */
        public static Default fromBuyerUid(Context context, String buyerUid) {
            return new Default(null, buyerUid);
        }
    }
}
