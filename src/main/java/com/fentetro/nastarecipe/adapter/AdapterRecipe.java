/*
 * Binds a list of recipes to cards that show the name and a like button, whose selected state
 * mirrors aimer == 1. setItems keeps the caller's list rather than copying it and redraws every
 * row. Later changes to that list show only after another notify. Clicks on the card and on the
 * like button both reach one listener with the tapped view, the recipe and its adapter position.
 * The view lets the listener tell the two apart.
 */
package com.fentetro.nastarecipe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentetro.nastarecipe.R;
import com.fentetro.nastarecipe.api.response.ModelRecipe;

import java.util.ArrayList;

/**
 * One card a recipe, with its name and a like button that is selected for a favourite.
 */
public class AdapterRecipe extends RecyclerView.Adapter<AdapterRecipe.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private ArrayList<ModelRecipe> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ModelRecipe modelRecipe, int position);
    }

    public AdapterRecipe(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<ModelRecipe> items) {
        mItems = items;
        // Redraws all rows, since nothing records which items changed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return new ViewHolder(mInflater.inflate(R.layout.item_recipe, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ModelRecipe modelRecipe = mItems.get(position);
        holder.tvName.setText(modelRecipe.getName());
        holder.fabLike.setSelected(modelRecipe.getAimer() == 1);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.fabLike)
        View fabLike;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The card and its like button share this handler; the view argument says which one was
         * tapped.
         */
        @OnClick({R.id.cardView, R.id.fabLike})
        void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION (-1) arrives when the row was removed or the data reset before the click
            // was handled; passing it to mItems.get would throw.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(view, mItems.get(position), position);
            }
        }
    }
}
