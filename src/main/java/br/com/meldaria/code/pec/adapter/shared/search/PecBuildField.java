/*
 * Converts one column of a DynamicVO row into a DynamicFieldValue that carries the field's id,
 * origin and fixed name, choosing how to read the column from the field's declared type. build is
 * the entry point. Presentation fields are resolved through PecPresentationField and read from a
 * nested VO. All other fields go through a type-specific reader, and each reader hands its value
 * to buildFieldValue.
 */
package br.com.meldaria.code.pec.adapter.shared.search;

import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;

import java.sql.Timestamp;

public class PecBuildField {
	
	public static Object build(String entity, DynamicField dynamicField, DynamicVO valueVO){		
		
		if (dynamicField.isPresentationField()) {
			return buildPresentationField(entity, dynamicField, valueVO);
		} else {
			// TIME columns are read as BigDecimal, the same as INTEGER and FLOAT. Any type not
			// listed here, text included, falls to the default and is read as a string.
			switch (dynamicField.getType()) {
			case INTEGER:
				return buildNumber(dynamicField, valueVO);
			case FLOAT:
				return buildNumber(dynamicField, valueVO);
			case DATE:				
				return buildDate(dynamicField, valueVO);
			case DATE_TIME:
				return buildDateTime(dynamicField, valueVO);
			case TIME:
				return buildNumber(dynamicField, valueVO);
			case CLOB:
				return buildClob(dynamicField, valueVO);
			default:
				return buildString(dynamicField, valueVO);
			}
		}		
		
	}
		
	private static DynamicFieldValue buildNumber(DynamicField dynamicField, DynamicVO valueVO) {
		return buildFieldValue(dynamicField, valueVO.asBigDecimal(dynamicField.getName()));
	}
	
	private static DynamicFieldValue buildDate(DynamicField dynamicField, DynamicVO valueVO) {
		try {
			// The double cast compiles for any type but throws at run time when the timestamp is
			// not a TimeUtils.OnlyDate. The catch then returns the plain timestamp instead, so
			// DATE columns yield a Timestamp either way, or null when the column is empty.
			TimeUtils.OnlyDate onlyDate = (TimeUtils.OnlyDate) (Object) valueVO.asTimestamp(dynamicField.getName());
			Timestamp date = onlyDate != null ? new Timestamp(onlyDate.getTime()) : null;
			
			return buildFieldValue(dynamicField, date);			
		} catch(Exception e) {
			return buildFieldValue(dynamicField, valueVO.asTimestamp(dynamicField.getName()));			
		}		
	}
	
	private static DynamicFieldValue buildDateTime(DynamicField dynamicField, DynamicVO valueVO) {
		return buildFieldValue(dynamicField, valueVO.asTimestamp(dynamicField.getName()));
	}
		
	private static DynamicFieldValue buildClob(DynamicField dynamicField, DynamicVO valueVO) {
		return buildFieldValue(dynamicField, valueVO.asClob(dynamicField.getName()));
	}
	
	private static DynamicFieldValue buildString(DynamicField dynamicField, DynamicVO valueVO) {
		return buildFieldValue(dynamicField, valueVO.asString(dynamicField.getName()));
	}		
	
	private static DynamicFieldValue buildFieldValue(DynamicField dynamicField, Object value) {
		return DynamicFieldValue.builder(dynamicField.getId(), dynamicField.getOrigin(), value)
				.setFixedName(dynamicField.getFixedName())				
				.build();
	}
	
	/**
	 * The value is read by name from the DynamicVO nested under the presentation entity's key
	 * rather than from the row itself.
	 */
	private static DynamicFieldValue buildPresentationField(String entity, DynamicField dynamicField, DynamicVO valueVO) {
		PecPresentationField presentationField = new PecPresentationField(entity, dynamicField.getId());
		if(presentationField.exists()) {
			DynamicVO entityVO = valueVO.asDymamicVO(presentationField.getEntity());
			if(entityVO != null) {
				return DynamicFieldValue.builder(dynamicField.getId(), dynamicField.getOrigin(), entityVO.asString(presentationField.getName()))
						.setFixedName(dynamicField.getFixedName())						
						.build();
			}			
		}
		// Reached when no presentation mapping exists for this entity and field id, or when the
		// row holds no nested VO. The field then gets an empty string instead of null.
		return DynamicFieldValue.builder(dynamicField.getId(), dynamicField.getOrigin(), "")
				.setFixedName(dynamicField.getFixedName())				
				.build();
	}

}
