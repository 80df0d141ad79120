package com.fentetro.nastarecipe.api.service;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RecipeService {

    /**
     * @return the recipes of the table whose id is above lastId
     */
    @GET("recipes")
    Observable<JsonObject> getRecipe(@Query("table") String table, @Query("last_id") String lastId);
}
