/*
 * Holds a list of query results, each carrying only a drug name string.
 */
package com.pelmevia.kfgj.bean;

import java.util.ArrayList;

public class DrugQueryBean {

    public ArrayList<QueryItem> data;

    public static class QueryItem {

        /**
         * drug_name : 商品名称
         */
        public String drug_name;
    }
}
