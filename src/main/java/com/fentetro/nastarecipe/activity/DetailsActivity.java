/*
 * Shows one recipe passed in its launching Intent and lets the user toggle its favourite flag.
 * getIntent packs the recipe as a Serializable extra, and onCreate reads it back under the same
 * key. The screen must be started with that extra, because onCreate calls getters on the recipe it
 * reads back without a null check. The like button writes the flipped aimer value through
 * TableRecipe with the recipe's existing timestamp. It then mirrors the flag in the button's
 * selected state.
 */
package com.fentetro.nastarecipe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentetro.nastarecipe.R;
import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.fentetro.nastarecipe.database.TableRecipe;

/**
 * Shows one recipe and lets the user flip its favourite.
 */
public class DetailsActivity extends AppCompatActivity {

    /**
     * Key shared by getIntent and onCreate; both sides must use this same string.
     */
    private static final String EXTRA_RECIPE = "recipe";

    @BindView(R.id.fabLike)
    View fabLike;
    @BindView(R.id.tvDetails)
    TextView tvDetails;

    private ModelRecipe mModelRecipe;

    public static Intent getIntent(Context context, ModelRecipe modelRecipe) {
        return new Intent(context, DetailsActivity.class).putExtra(EXTRA_RECIPE, modelRecipe);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        ButterKnife.bind(this);
        mModelRecipe = (ModelRecipe) getIntent().getSerializableExtra(EXTRA_RECIPE);
        setTitle(mModelRecipe.getName());
        // Ingredients and preparation are separated by blank lines, then time, cost and difficulty
        // are joined by middle dots, then the author on its own line; any null field prints as the
        // text "null".
        tvDetails.setText(mModelRecipe.getIngredients() + "\n\n" + mModelRecipe.getPreparation()
                + "\n\n" + mModelRecipe.getTime() + " · " + mModelRecipe.getCost()
                + " · " + mModelRecipe.getDifficulty() + "\n" + mModelRecipe.getAuthor());
        // Only aimer == 1 counts as a favourite; every other value shows the button unselected.
        fabLike.setSelected(mModelRecipe.getAimer() == 1);
    }

    @OnClick(R.id.fabLike)
    void onLikeClick() {
        // Saved the way the list saves it; the list reloads when this screen returns.
        mModelRecipe.setAimer(mModelRecipe.getAimer() == 1 ? 0 : 1);
        // Passing the recipe's own timestamp leaves the stored timestamp unchanged, while the
        // insert replaces the row that has the same id.
        TableRecipe.getInstance(this).insert(mModelRecipe, mModelRecipe.getTimeStamp());
        fabLike.setSelected(mModelRecipe.getAimer() == 1);
    }
}
