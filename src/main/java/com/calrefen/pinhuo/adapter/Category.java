/*
 * Holds one named category and its item maps for a sectioned list, in which position 0 is a
 * synthetic header row and each later position maps to a stored item.
 */
package com.calrefen.pinhuo.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Category {
    private String mCategoryName;

    private List<Map<String, Object>> mCategoryItem = new ArrayList<Map<String, Object>>();
    
    private boolean openno = false;
    
    public boolean isOpenno() {
		return openno;
	}

	public void setOpenno(boolean openno) {
		this.openno = openno;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}
	
    public Category(String mCategroyName) {

        this.mCategoryName = mCategroyName;
    }

    public void addItem(Map<String, Object> pItemName) {
        mCategoryItem.add(pItemName);
    }

    /**
     * Position 0 builds a fresh map holding only the name under "mcategoryname". Position n
     * returns stored item n-1, so with two items positions 1 and 2 are valid and 3 throws.
     */
    public Map<String, Object> getItem(int pPosition) {
        if (pPosition == 0) {
            Map<String, Object> header = new HashMap<String, Object>();
            header.put("mcategoryname", mCategoryName);
            return header;
        }
        return mCategoryItem.get(pPosition - 1);
    }

    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }


}
