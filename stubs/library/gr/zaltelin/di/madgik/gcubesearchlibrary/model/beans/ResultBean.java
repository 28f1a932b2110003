// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README).
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

/** One search result: its object's URI and its record, whose first fields make the short record. */
public class ResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final int SHORT_RECORD_FIELDS = 2;
	private final String objectURI;
	private final ArrayList<FieldBean> resultRecord;

	public ResultBean(String objectURI, ArrayList<FieldBean> resultRecord) {
		this.objectURI = objectURI;
		this.resultRecord = resultRecord;
	}

	public String getObjectURI() {
		return objectURI;
	}

	public ArrayList<FieldBean> getShortResultRecord() {
		return new ArrayList<FieldBean>(resultRecord.subList(0, Math.min(SHORT_RECORD_FIELDS, resultRecord.size())));
	}

	public ArrayList<FieldBean> getResultRecord() {
		return resultRecord;
	}
}
