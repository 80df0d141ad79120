package com.fentetro.nastarecipe.api.response;

import java.util.List;

/**
 * The recipe service's answer: status "1" carries the recipes in data, "2" asks for an app update.
 */
public class RecipeResponse {

    private String status;
    private List<ModelRecipe> data;

    public String getStatus() {
        return status;
    }

    public List<ModelRecipe> getData() {
        return data;
    }
}
