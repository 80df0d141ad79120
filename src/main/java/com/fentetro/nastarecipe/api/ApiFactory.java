/*
 * Builds a Retrofit instance rooted at the base_url string resource that parses responses with
 * Gson and returns RxJava 2 types. Each newInstance call builds a new Retrofit. providesService
 * turns a service interface such as RecipeService into a working client.
 */
package com.fentetro.nastarecipe.api;

import android.content.Context;

import com.fentetro.nastarecipe.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the recipe service's calls on the base URL of the base_url string resource.
 */
public class ApiFactory {

    private final Retrofit mRetrofit;

    private ApiFactory(Context context) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static ApiFactory newInstance(Context context) {
        return new ApiFactory(context);
    }

    public <T> T providesService(Class<T> service) {
        return mRetrofit.create(service);
    }
}
