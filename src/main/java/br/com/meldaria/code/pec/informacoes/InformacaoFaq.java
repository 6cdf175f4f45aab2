/*
 * Collects the FAQ mask preference and a list of FAQs. build() reads the mask and then stores the
 * content of the page returned by FaqHelper.listaFaqs(0, 50, null).
 */
package br.com.meldaria.code.pec.informacoes;

import br.com.meldaria.code.pec.helper.FaqHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.model.FAQ;

import java.util.List;

public class InformacaoFaq {
    private String mascara;
    private List<FAQ> faqs;

    public void build() {
        // A failure here is only printed, leaving the mask null, and the FAQ list is still loaded.
        try {
            this.mascara = PreferenciasSistemaHelper.getMascaraFaq();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Not caught: an exception here propagates to the caller.
        setFaqs(FaqHelper.listaFaqs(0, 50, null).getContent());
    }

    public List<FAQ> getFaqs() {
        return faqs;
    }

    public void setFaqs(List<FAQ> faqs) {
        this.faqs = faqs;
    }

    public String getMascara() {
        return mascara;
    }

    public void setMascara(String mascara) {
        this.mascara = mascara;
    }
}
