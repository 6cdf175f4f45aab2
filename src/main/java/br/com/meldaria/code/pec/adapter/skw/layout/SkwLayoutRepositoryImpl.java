/*
 * Serves the layout port by loading the stored layout for a company through LayoutHelper and
 * turning it into the domain Layout.
 */
package br.com.meldaria.code.pec.adapter.skw.layout;

import br.com.meldaria.code.pec.adapter.skw.layout.helper.LayoutHelper;
import br.com.meldaria.code.pec.adapter.skw.layout.model.SkwLayout;

import io.codetec.pec.domain.entity.layout.Layout;
import io.codetec.pec.usecase.layout.port.LayoutRepository;

import java.math.BigDecimal;

public class SkwLayoutRepositoryImpl extends LayoutRepository {

	@Override
	public Layout find(BigDecimal idCompany) throws Exception {
		// LayoutHelper.findLayout always returns a layout, falling back to the default one, so
		// toLayout is never called on null.
		SkwLayout skwLayout = LayoutHelper.findLayout(idCompany);
		return skwLayout.toLayout();
	}

}
