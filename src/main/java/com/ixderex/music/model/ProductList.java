/*
 * Reads the product list from result.product. The shared name, type and desc are set on one
 * Product, and that Product is passed to JSONHelper together with the detail array to build the
 * list.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductList extends BaseObject {
    public List<Product> products;

    /**
     * Always 0; this type adds nothing to the estimate.
     */
    public long calculateMemSize() {
        long size = 0;
        return size;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        // Without a result key, products keeps its previous value, which is null for a new object.
        if (jsonObject.has("result")) {
            jsonObject = jsonObject.optJSONObject("result");
            if (jsonObject.has("product")) {
                Product product = new Product();
                JSONObject productobj = jsonObject.optJSONObject("product");
                // productobj is dereferenced directly, so a product key that is not an object
                // cannot be handled here.
                product.name = productobj.optString("name");
                product.type = productobj.optString("type");
                product.desc = productobj.optString("desc");
                JSONArray json = productobj.optJSONArray("detail");
                products = new JSONHelper<Product>().parseJSONArray(json, product);
            }
        }
    }
}
