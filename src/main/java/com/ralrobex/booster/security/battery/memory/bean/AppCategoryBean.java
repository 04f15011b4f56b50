/*
 * Plain holder for a category's title, key and labeled path entries, whose list starts empty
 * rather than null.
 */
package com.ralrobex.booster.security.battery.memory.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * App分类信息
 */
public final class AppCategoryBean {
    public String title;
    public String key;
    public List<CategoryItem> children = new ArrayList<>();

    public static final class CategoryItem {
        public String label;
        public String path;
    }
}
