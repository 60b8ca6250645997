/*
 * Represents a product category with a code, a name, its list of Good items and a selection flag.
 * generateData builds one from an org.json object: it copies catCode and catName, then turns each
 * element of the goodsList array into a Good. It does this by turning the element back into text
 * and passing that, with Good.class, to GsonUtil.fromJson2. A JSONException is printed, and the
 * partly filled Category is still returned, never null.
 */
package com.zenbetec.maixiaopu.model.bean;

import com.zenbetec.maixiaopu.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {
	private String catCode;// 种类
	private String catName;// 名
    private List<Good> goodsList; //二级分类下面的商品集合

    private boolean   isSelect;//是否被选中

	public String getCatCode() {
		return catCode;
	}
	public void setCatCode(String catCode) {
		this.catCode = catCode;
	}
	
	public String getCatName() {
		return catName;
	}
	public void setCatName(String catName) {
		this.catName = catName;
	}

    public List<Good> getGoods() {
        return goodsList;
    }

    public void setGoods(List<Good> goodsList) {
        this.goodsList = goodsList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public static Category generateData(JSONObject jsonObject) {
        Category category = new Category();
        // A null input yields a Category whose fields are all null and whose isSelect is false.
        if (jsonObject != null) {
            try {
                category.setCatCode(jsonObject.getString("catCode"));
                category.setCatName(jsonObject.getString("catName"));
                // getJSONArray throws JSONException when the key is missing or not an array; the
                // catch then leaves goods null while the code and name stay set.
                JSONArray array = jsonObject.getJSONArray("goodsList");
                List<Good> goodList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    if (jo != null) {
                        goodList.add(GsonUtil.fromJson2(Good.class, jo.toString()));
                    }
                }
                category.setGoods(goodList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return category;

    }

    @Override
	public String toString() {
		return "Category{catCode='" + catCode + "', catName='" + catName + "', goods=" + goodsList + ", isSelect=" + isSelect + "}";
	}
	
}
