package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.imagens.CampanhaImagem;
import br.com.meldaria.jape.vo.DynamicVO;

import com.google.api.client.util.Base64;

import java.math.BigDecimal;

/**
 * Campaign row of PecCampanhas. It carries either the image bytes as Base64 (TIPO "I") or a link
 * to the image, never both.
 */
public class Campanha {

    private BigDecimal codCampanha;
    private String titulo;
    private String descricao;
    private String tipo;
    private String imagem;
    private String link;
    private Boolean ativo;

    /**
     * Used when the campaign is filled by setters; nothing then keeps imagem and link exclusive.
     */
    public Campanha() {
    }

    /**
     * A null VO gives an empty campaign with every field null.
     */
    public Campanha(DynamicVO campanhaVO) {
        // Returning early leaves ativo null too, so callers get a null Boolean rather than false.
        if (campanhaVO == null) {
            return;
        }

        this.setCodCampanha(campanhaVO.asBigDecimal("CODCPA"));
        this.setTitulo(campanhaVO.asString("TITULO"));

        char[] descricao = campanhaVO.asClob("DESCRICAO");
        // asClob gives characters; a null column stays null instead of becoming an empty string.
        this.setDescricao(descricao == null ? null : new String(descricao));

        this.setTipo(campanhaVO.asString("TIPO"));

        // Type "I" stores the image inline; any other type, including null, is shown through a
        // link.
        if ("I".equals(this.getTipo())) {
            byte[] imagemBytes = campanhaVO.asBlob("IMAGEM");
            if (imagemBytes != null) {
                this.setImagem(Base64.encodeBase64String(imagemBytes));
            }
        } else {
            String link = campanhaVO.asString("LINK");
            // An https link is external and kept as is; anything else points to the campaign's
            // image endpoint, which needs codCampanha set above.
            if (link != null && link.contains("https")) {
                this.setLink(link);
            } else {
                this.setLink(new CampanhaImagem(this.getCodCampanha()).buildLink());
            }
        }

        this.setAtivo(campanhaVO.asBoolean("ATIVO"));
    }

    public BigDecimal getCodCampanha() {
        return codCampanha;
    }

    public void setCodCampanha(BigDecimal codCampanha) {
        this.codCampanha = codCampanha;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
