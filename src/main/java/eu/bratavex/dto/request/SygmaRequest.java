/*
 * Lombok data holder of three strings; equality ignores inherited EntityRequest fields.
 */
package eu.bratavex.dto.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SygmaRequest extends EntityRequest {
	private String projectID;
	private String funder;
	private String objIdentifier;
}
