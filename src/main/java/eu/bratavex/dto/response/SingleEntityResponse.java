/*
 * Wraps one record string that Jackson writes verbatim into JSON, without quotes or escaping.
 */
package eu.bratavex.dto.response;

import com.fasterxml.jackson.annotation.JsonRawValue;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SingleEntityResponse {

	/**
	 * Must already hold valid JSON text, or the output is malformed.
	 */
	@JsonRawValue String record;

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

}
