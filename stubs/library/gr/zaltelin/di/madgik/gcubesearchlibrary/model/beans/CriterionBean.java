// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README).
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

/** One criterion of an advanced search: a term to find in the field with the given id. */
public class CriterionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String fieldId;
	private final String term;

	public CriterionBean(String fieldId, String term) {
		this.fieldId = fieldId;
		this.term = term;
	}

	public String getFieldId() {
		return fieldId;
	}

	public String getTerm() {
		return term;
	}
}
