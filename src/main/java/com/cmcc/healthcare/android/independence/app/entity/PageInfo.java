/*
 * Paging state for a list: the current page, the total, the next page number and four flags. Each
 * value is set on its own, and nothing here derives nextPageNo from current or the flags from
 * total.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 分页信息
 */
public class PageInfo {

	/**
	 * The ints default to 0, so an unset PageInfo reads as page 0 of 0.
	 */
	private int current;
	private int total;
	private int nextPageNo;
	/**
	 * The booleans default to false until set.
	 */
	private boolean haveFirstPage;
	private boolean haveLastPage;
	private boolean haveNext;
	private boolean havePrevious;

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getNextPageNo() {
		return nextPageNo;
	}

	public void setNextPageNo(int nextPageNo) {
		this.nextPageNo = nextPageNo;
	}

	public boolean isHaveFirstPage() {
		return haveFirstPage;
	}

	public void setHaveFirstPage(boolean haveFirstPage) {
		this.haveFirstPage = haveFirstPage;
	}

	public boolean isHaveLastPage() {
		return haveLastPage;
	}

	public void setHaveLastPage(boolean haveLastPage) {
		this.haveLastPage = haveLastPage;
	}

	public boolean isHaveNext() {
		return haveNext;
	}

	public void setHaveNext(boolean haveNext) {
		this.haveNext = haveNext;
	}

	public boolean isHavePrevious() {
		return havePrevious;
	}

	public void setHavePrevious(boolean havePrevious) {
		this.havePrevious = havePrevious;
	}
}
