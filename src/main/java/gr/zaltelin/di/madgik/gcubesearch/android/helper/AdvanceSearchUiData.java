/*
 * Tracks the rows of the advanced search form, each an EditText for terms paired with a Spinner
 * for the criterion, under a small integer id. Callers add a row to get its id and later remove it
 * by that id. The row contents are read live from the widgets when search data is collected,
 * either as every row or only the rows with non-blank terms.
 */
package gr.zaltelin.di.madgik.gcubesearch.android.helper;

import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class AdvanceSearchUiData {
	private ArrayList<UiData> values;

	public AdvanceSearchUiData() {
		values = new ArrayList<UiData>();
	}

	/* public methods */
	public int add(EditText searchterm, Spinner select_criteria) {
		int i = 0;
		while (!checkId(i))
			i++;
		UiData tmp = new UiData(i, searchterm, select_criteria);
		values.add(tmp);
		return tmp.getId();
	}

	/**
	 * Because add never reuses a live id, at most one row matches. Removing the item at i shifts
	 * the later rows down, but no further match is possible. An unknown id changes nothing.
	 */
	public void remove(int id) {
		for (int i = 0; i < values.size(); i++) {
			UiData tmp = values.get(i);
			if (tmp.getId() == id)
				values.remove(i);
		}
	}

	public int size() {
		return values.size();
	}

	/**
	 * Includes every row in form order, with its untrimmed text, even when blank.
	 */
	public ArrayList<AdvancedSearchData> getAdvancedSearchData() {
		ArrayList<AdvancedSearchData> ret = new ArrayList<AdvancedSearchData>();
		for (UiData tmp : values) {
			AdvancedSearchData data = new AdvancedSearchData(
					tmp.getSelectedCriteriaItemPosition(),
					tmp.getSearchtermValue());
			ret.add(data);
		}
		return ret;
	}

	/**
	 * Drops rows whose text is empty or all whitespace, and trims the rest. For example, the rows
	 * "", " x " and "y" yield two entries, "x" and "y".
	 */
	public ArrayList<AdvancedSearchData> getValidSearchData() {
		ArrayList<AdvancedSearchData> ret = new ArrayList<AdvancedSearchData>();
		for (UiData tmp : values) {
			if (tmp.getSearchtermValue() != null
					&& tmp.getSearchtermValue().trim().compareTo("") != 0) {
				AdvancedSearchData data = new AdvancedSearchData(
						tmp.getSelectedCriteriaItemPosition(),
						tmp.getSearchtermValue().trim());
				ret.add(data);
			}
		}
		return ret;
	}

	/* private methods */
	private boolean checkId(int id_to_check) {
		for (UiData tmp : values) {
			if (tmp.getId() == id_to_check)
				return false;
		}
		return true;
	}

	/**
	 * Uses the same blank test as getValidSearchData, so it is true exactly when that method would
	 * return a non-empty list.
	 */
	public boolean checkifValid() {
		for (UiData tmp : values) {
			if (tmp.getSearchtermValue() != null
					&& tmp.getSearchtermValue().trim().compareTo("") != 0)
				return true;
		}
		return false;
	}

	/* inner class */
	class UiData {
		private EditText searchterm;
		private Spinner select_criteria;
		private int id;

		public UiData(int id, EditText searchterm, Spinner select_criteria) {
			this.id = id;
			this.searchterm = searchterm;
			this.select_criteria = select_criteria;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public EditText getSearchterm() {
			return searchterm;
		}

		public void setSearchterm(EditText searchterm) {
			this.searchterm = searchterm;
		}

		public Spinner getSelectedCriteria() {
			return select_criteria;
		}

		public void setSelectedCriteria(Spinner select_criteria) {
			this.select_criteria = select_criteria;
		}

		public String getSearchtermValue() {
			return searchterm.getText().toString();
		}

		public int getSelectedCriteriaItemPosition() {
			return select_criteria.getSelectedItemPosition();
		}
	}
}
