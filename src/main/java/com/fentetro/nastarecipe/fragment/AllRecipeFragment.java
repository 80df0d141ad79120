/*
 * Shows the stored recipes in a searchable, fast-scrolling list and keeps the local table filled
 * from the recipe API. When the view is created, it loads from the API if the table is empty and
 * from the table otherwise; swipe-to-refresh fetches again. setDataList is the one path that reads
 * the table into the adapter. It runs after typing in the search box, after a fetch, after a
 * favourite toggle, after returning from the details screen, and when UpdateDataHelper signals a
 * change. Every database step asks TableRecipe.getInstance for a new instance, because each table
 * method closes its handle.
 */
package com.fentetro.nastarecipe.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fentetro.nastarecipe.R;
import com.fentetro.nastarecipe.activity.DetailsActivity;
import com.fentetro.nastarecipe.adapter.AdapterRecipe;
import com.fentetro.nastarecipe.api.ApiFactory;
import com.fentetro.nastarecipe.api.RxApiCallHelper;
import com.fentetro.nastarecipe.api.RxApiCallback;
import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.fentetro.nastarecipe.api.response.RecipeResponse;
import com.fentetro.nastarecipe.api.service.RecipeService;
import com.fentetro.nastarecipe.base.BaseFragment;
import com.fentetro.nastarecipe.database.TableRecipe;
import com.fentetro.nastarecipe.listener.OnUpdateFragmentListener;
import com.fentetro.nastarecipe.listener.UpdateDataHelper;
import com.fentetro.nastarecipe.utils.NetworkUtils;
import com.fentetro.nastarecipe.utils.PreferenceHelper;
import com.fentetro.nastarecipe.utils.SpacesItemDecoration;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class AllRecipeFragment extends BaseFragment implements AdapterRecipe.OnItemClickListener, OnUpdateFragmentListener {

    private static final String TAG = AllRecipeFragment.class.getSimpleName();
    /**
     * Request code for the details screen; any result carrying it triggers a reload, whatever the
     * resultCode.
     */
    private static final int REQUEST_CODE_FAVORITE = 123;
    private AdapterRecipe mAdapterRecipe;
    private CompositeDisposable mDisposable;

    @BindView(R.id.rvRecipeList)
    RecyclerView rvRecipeList;

    @BindView(R.id.llNoData)
    LinearLayout llNoData;
    @BindView(R.id.tvNoData)
    TextView tvNoData;
    @BindView(R.id.fastscroll)
    FastScroller fastScroller;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Current search text, where empty means show all. It starts empty so setDataList can read its
     * length before any search.
     */
    String strQuery = "";
    private SearchView.OnQueryTextListener queryTextListener;

    private SearchView searchView = null;

    public static AllRecipeFragment newInstance() {
        return new AllRecipeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the search item to appear.
        setHasOptionsMenu(true);
        mDisposable = new CompositeDisposable();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // Callback on filter text change.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            // Filtering happens on each keystroke: a change stores the text and reloads from the
            // table.
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    strQuery = newText;
                    setDataList();
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit only hides the soft keyboard, since the change callback has already
                    // shown the results. Returning true marks the submit as handled.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);

        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returning false leaves the search item to its default handling, which expands the
            // action view.
            case R.id.action_search:
                return false;
            default:
                // Any other item re-attaches the query listener; this relies on the menu having
                // been created so that searchView is set.
                searchView.setOnQueryTextListener(queryTextListener);
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Registers this fragment to receive onUpdateData when other code calls notifyData.
        UpdateDataHelper.getInstance().setOnUpdateFragmentListener(this);
    }

    private void initViews() {
        // init adapter
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mAdapterRecipe = new AdapterRecipe(getContext());
        rvRecipeList.setLayoutManager(linearLayoutManager);
        rvRecipeList.addItemDecoration(new SpacesItemDecoration(6));
        rvRecipeList.setAdapter(mAdapterRecipe);
        mAdapterRecipe.setOnItemClickListener(this);
        fastScroller.setRecyclerView(rvRecipeList);

        tvNoData.setText(getString(R.string.no_recipe_found));
        // An empty table means the data must come from the network; otherwise the stored rows are
        // shown without a request.
        if (TableRecipe.getInstance(getContext()).getCount() == 0) {
            callGetNastaApi();
        } else {
            setDataList();
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    callGetNastaApi();
                }
            });
        }
    }

    private void callGetNastaApi() {
        if (!NetworkUtils.isInternetAvailable(getContext())) {
            showToast("No Internet");
        } else {
            showDialog();
            RecipeService recipeService = ApiFactory.newInstance(getContext()).providesService(RecipeService.class);
            // Sends the table name and the last stored id as text, for example "40" when that
            // row's _id is 40, or "0" on an empty table.
            RxApiCallHelper.call(recipeService
                            .getRecipe("chinese_recipe", String.valueOf(TableRecipe.getInstance(getContext())
                                    .getLastId())),
                    new RxApiCallback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject jsonObject) {
                            // Clears both the dialog and the swipe spinner before the status is
                            // checked.
                            hideDialog();
                            mSwipeRefreshLayout.setRefreshing(false);
                            RecipeResponse recipeResponse = new Gson().fromJson(jsonObject, RecipeResponse.class);
                            if (recipeResponse != null && recipeResponse.getStatus().equals("1")) {
                                // Read before inserting, so it holds the last id from before this
                                // batch; that is the value stored under last_update_time.
                                int id = TableRecipe.getInstance(getContext()).getLastId();
                                // One timestamp is shared by every row of the batch.
                                long time = System.currentTimeMillis();
                                TableRecipe.getInstance(getContext())
                                        .insert(new ArrayList<ModelRecipe>(recipeResponse.getData()), time);
                                // Only a non-empty batch changes the saved value; an empty reply
                                // leaves it as it was.
                                if (recipeResponse.getData().size() > 0) {
                                    PreferenceHelper.getInstance(getContext()).setValue("last_update_time", id);
                                }
                                setDataList();
                                // Lets other registered screens reload now that the table has
                                // changed.
                                UpdateDataHelper.getInstance().notifyData();
                            } else if (recipeResponse != null && recipeResponse.getStatus().equals("2")) {
                                appUpdate();
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            hideDialog();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
        }
    }

    /**
     * Both buttons finish the host activity, so this screen closes either way; Update first opens
     * the store page.
     */
    private void appUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Please Update the App.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.liverecipes.chinese_recipe"));
                startActivity(viewIntent);
                getActivity().finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                getActivity().finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public FastScroller getFastScroller() {
        return fastScroller;
    }

    private void setDataList() {
        // Guards against calls that arrive after the fragment has left its activity, which a late
        // callback can cause.
        if (getContext() != null){
            ArrayList<ModelRecipe> arrRecipes;
            if(strQuery.length()>0){
                // Lowercased and trimmed first, so "  Noodle " searches for "noodle", which still
                // matches "Noodle Soup" because LIKE ignores ASCII case.
                arrRecipes = TableRecipe.getInstance(getContext()).getRecipeList(strQuery.toLowerCase().trim());
            }else {
                arrRecipes = TableRecipe.getInstance(getContext()).getRecipeList();
            }
            mAdapterRecipe.setItems(arrRecipes);
            // An empty result swaps the list for the no-data panel, which also covers a search
            // with no matches.
            if (arrRecipes.size() > 0) {
                llNoData.setVisibility(View.GONE);
                rvRecipeList.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                rvRecipeList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(View view, ModelRecipe modelRecipe, int position) {
        switch (view.getId()) {
            case R.id.cardView:
                // Opened for result so that returning from details reloads the list in
                // onActivityResult.
                startActivityForResult(DetailsActivity.getIntent(getContext(), modelRecipe), REQUEST_CODE_FAVORITE);
                break;
            case R.id.fabLike:
                // Flips 1 to 0 and any other value to 1. It then rewrites the whole row through
                // insert-or-replace, keeping the row's original timestamp.
                modelRecipe.setAimer(modelRecipe.getAimer()==1 ? 0:1);
                TableRecipe.getInstance(getContext()).insert(modelRecipe, modelRecipe.getTimeStamp());
                setDataList();
                UpdateDataHelper.getInstance().notifyData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads because the details screen may have changed a favourite.
        if (requestCode == REQUEST_CODE_FAVORITE) {
            setDataList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isDisposed check skips the call when the container is already disposed.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onUpdateData() {
        // Re-reads the table with the current search text still applied.
        setDataList();
    }
}
