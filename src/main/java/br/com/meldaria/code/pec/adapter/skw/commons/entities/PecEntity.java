/*
 * Contract for types converted to and from a DynamicVO, with fromDynamicVO returning T.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.entities;

import br.com.meldaria.jape.vo.DynamicVO;

public interface PecEntity<T> {

	DynamicVO toDynamicVO(DynamicVO vo) throws Exception;

	T fromDynamicVO(DynamicVO vo) throws Exception;

}
