/*
 * Serializable pair holding one advanced-search row, the selected criterion position and its term
 * text, so a list of them can be passed in a Bundle or Intent.
 */
package gr.zaltelin.di.madgik.gcubesearch.android.helper;

import java.io.Serializable;

public class AdvancedSearchData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A position within the criteria spinner's list, not an id. It only has meaning against that
	 * same list.
	 */
	private int spinerSelectedItem ;
	private String searchterms  ;
	
	public AdvancedSearchData(int spinerSelectedItem, String searchterms) {
		super();
		this.spinerSelectedItem = spinerSelectedItem;
		this.searchterms = searchterms;
	}

	public int getSpinerSelectedItem() {
		return spinerSelectedItem;
	}

	public void setSpinerSelectedItem(int spinerSelectedItem) {
		this.spinerSelectedItem = spinerSelectedItem;
	}

	public String getSearchterms() {
		return searchterms;
	}

	public void setSearchterms(String searchterms) {
		this.searchterms = searchterms;
	}
	
	
	
}
