// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README).
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

/** How a set of collections can be searched: by full text, and by which fields. */
public class SearchStatusBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final boolean fullTextSupported;
	private final ArrayList<FieldBean> searchableFields;

	public SearchStatusBean(boolean fullTextSupported, ArrayList<FieldBean> searchableFields) {
		this.fullTextSupported = fullTextSupported;
		this.searchableFields = searchableFields;
	}

	public boolean isFullTextSupported() {
		return fullTextSupported;
	}

	public ArrayList<FieldBean> getSearchableFields() {
		return searchableFields;
	}
}
