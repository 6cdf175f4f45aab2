/*
 * Maps one banner row from a JDBC ResultSet into a bean that carries its image in one of two
 * forms. When TIPOIMAGEM is "I", the IMAGEM bytes are Base64-encoded into imagem and imageUrl
 * stays null. For any other type, including null, imagem stays null and imageUrl holds either the
 * stored URL or a link that BannerImagem builds. The empty constructor leaves every field null so
 * the setters can fill it.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.imagens.BannerImagem;

import com.google.api.client.util.Base64;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Banner {

    private BigDecimal codBanner;
    private BigDecimal codLayout;
    private BigDecimal ordem;
    private String titulo;
    private String tipoImagem;
    private String imagem;
    private String imageUrl;
    private String ativo;
    private String link;
    private BigDecimal tmpExec;

    public Banner() {

    }
    
    /**
     * The row must hold every column read here; the codes are set before the image branch because
     * the fallback link is built from getCodLayout and getCodBanner.
     */
    public Banner(ResultSet rs) throws SQLException {
        setCodBanner(rs.getBigDecimal("CODBAN"));
        setCodLayout(rs.getBigDecimal("CODLAY"));
        setOrdem(rs.getBigDecimal("ORDEM"));
        setTitulo(rs.getString("TITULO"));
        setTipoImagem(rs.getString("TIPOIMAGEM"));
        if ("I".equals(getTipoImagem())) {
            byte[] bytesImagem = rs.getBytes("IMAGEM");
            // A NULL IMAGEM column leaves imagem null rather than holding an empty Base64 string.
            if (bytesImagem != null) {
                setImagem(Base64.encodeBase64String(bytesImagem));
            }
        }else {
            // The test below is a substring match: "https" anywhere in the value keeps it, while
            // an http URL, an empty string or NULL falls back to the built link.
            String url = rs.getString("IMAGEMURL");
            // Without an external https URL, the image link is built from layout and banner codes
            if(url == null || !url.contains("https")) {
                setImageUrl(new BannerImagem(new Object[] {getCodLayout(), getCodBanner()}).buildLink());
            }else {
                setImageUrl(rs.getString("IMAGEMURL"));
            }
        }
        setAtivo(rs.getString("ATIVO"));
        setLink(rs.getString("LINK"));
        setTmpExec(rs.getBigDecimal("TMPEXEC"));
    }

    public BigDecimal getCodBanner() {
        return codBanner;
    }

    public void setCodBanner(BigDecimal codBanner) {
        this.codBanner = codBanner;
    }

    public BigDecimal getCodLayout() {
        return codLayout;
    }

    public void setCodLayout(BigDecimal codLayout) {
        this.codLayout = codLayout;
    }

    public BigDecimal getOrdem() {
        return ordem;
    }

    public void setOrdem(BigDecimal ordem) {
        this.ordem = ordem;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTipoImagem() {
        return tipoImagem;
    }

    public void setTipoImagem(String tipoImagem) {
        this.tipoImagem = tipoImagem;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public BigDecimal getTmpExec() {
        return tmpExec;
    }

    public void setTmpExec(BigDecimal tmpExec) {
        this.tmpExec = tmpExec;
    }

}
