/*
 * Holds an int a_count, an int a_pageNums and a list of FindInformationBean results behind plain
 * accessors. Nothing checks either count or ties it to the list size.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.util.List;

public class FindInformationResult {
    private int a_count;
    private int a_pageNums;
    /**
     * Null until setAppsearchResults is called.
     */
    private List<FindInformationBean> appsearchResults;


    public int getA_count() {
        return a_count;
    }
    public void setA_count(int a_count) {
        this.a_count = a_count;
    }
    public int getA_pageNums() {
        return a_pageNums;
    }
    public void setA_pageNums(int a_pageNums) {
        this.a_pageNums = a_pageNums;
    }
    public List<FindInformationBean> getAppsearchResults() {
        return appsearchResults;
    }
    public void setAppsearchResults(List<FindInformationBean> appsearchResults) {
        this.appsearchResults = appsearchResults;
    }
}
