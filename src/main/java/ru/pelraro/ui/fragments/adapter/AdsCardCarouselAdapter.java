/*
 * RecyclerView adapter for a carousel of ad cards, each row showing one card image loaded through
 * Glide. The AdsCardImageSize given at construction is handed to every view holder, which uses it
 * to pick the image URL from the card's images. Binding runs the BannerAdapter base binding first
 * and then loads the card's image.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.my.mail.R;

import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.logic.content.AdsCardImageSize;

public class AdsCardCarouselAdapter extends BannerAdapter {

    private final AdsCardImageSize imageSize;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a CardViewHolder for every row.
        bindCardViewHolder((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // RecyclerView passes the view type in this int; it is not used, so every row gets the
        // same layout.
        return createCardViewHolder(parent, position);
    }

    public AdsCardCarouselAdapter(AdsCardImageSize largeCards) {
        imageSize = largeCards;
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rb_carousel_card_item, parent, false);
        return new CardViewHolder(itemView, imageSize);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the card's own id, not from its position in the list.
        return ((AdsCard) getItem(position)).getId();
    }

    protected void bindCardViewHolder(CardViewHolder h, final int position) {
        // The base binding runs before the card image is loaded into the holder.
        super.bindItem(h, position);
        h.bindCard((AdsCard)getItem(position));
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {

        final ImageView cardImage;
        final AdsCardImageSize imageSize;

        CardViewHolder(View itemView, AdsCardImageSize imageSize) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.card_image);
            this.imageSize = imageSize;
        }

        void bindCard(AdsCard card) {
            Glide.with(itemView.getContext())
            .load(imageSize.getImageUrl(card.getCardImages()))
            .into(cardImage);
        }
    }

}
