/*
 * Turns one JDBC row into the portal's layout settings: title, logo, favicon, login background,
 * primary colour, company code, API and web URLs and WhatsApp contact data. For each of logo,
 * favicon and login image, a type column picks the source. Type "I" reads the image bytes and
 * keeps them as a Base64 string. The URL path keeps a stored https address, or else builds one
 * from codLayout with LogoImagem, FavIconImagem or LoginImagem. The no-argument constructor leaves
 * every field null, to be filled through the setters.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.imagens.FavIconImagem;
import br.com.meldaria.code.pec.imagens.LoginImagem;
import br.com.meldaria.code.pec.imagens.LogoImagem;

import com.google.api.client.util.Base64;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Layout {

    private BigDecimal codLayout;
    private String titulo;
    private String tipoLogo;
    private String logoImg;
    private String logoUrl;
    private String tipoFavicon;
    private String faviconImg;
    private String faviconUrl;
    private String corPrimaria;
    private BigDecimal codEmp;
    private String urlApi;
    private String urlWeb;
    private Boolean exibirWhatsApp;
    private String telefone;
    private String mensagemPadrao;
    private String tipoWallPapper;
    private String wallpapper;
    private String wallpapperLink;

    public Layout() {
    }

    /**
     * Reads the current row of rs, so the caller must have moved the cursor onto a row first. A
     * column label the query lacks raises SQLException, but each image and URL column is read only
     * on the branch its type selects.
     */
    public Layout(ResultSet rs) throws SQLException {
        // codLayout is read first because the three link builders below are constructed from it;
        // reading it later would hand them null.
        this.setCodLayout(rs.getBigDecimal("CODLAY"));
        this.setTitulo(rs.getString("NOME"));
        this.setTipoLogo(rs.getString("TIPOLOGO"));
        // Any TIPOLOGO other than "I", null included, takes the URL branch, so logoUrl always ends
        // up set there while logoImg stays null. Under "I" with a null LOGOIMG, both stay null.
        if ("I".equals(this.getTipoLogo())) {
            byte[] bytesImage = rs.getBytes("LOGOIMG");
            if (bytesImage != null) {
                // Base64 turns every 3 bytes into 4 characters, so a 3000-byte image becomes a
                // 4000-character string held in logoImg.
                this.setLogoImg(Base64.encodeBase64String(bytesImage));
            }
        } else {
            String url = rs.getString("LOGOURL");
            // A URL without "https" is swapped for a link built from codLayout, so only https URLs
            // are passed through as stored. A null LOGOURL gets the built link too.
            if (url == null || !url.contains("https")) {
                this.setLogoUrl(new LogoImagem(this.getCodLayout()).buildLink());
            } else {
                this.setLogoUrl(rs.getString("LOGOURL"));
            }

        }
        this.setTipoFavicon(rs.getString("TIPOFAVICON"));
        // The favicon follows the logo rules: "I" fills only faviconImg, and only when bytes
        // exist; any other value fills faviconUrl.
        if ("I".equals(this.getTipoFavicon())) {
            byte[] bytesFavicon = rs.getBytes("FAVICONIMG");
            if (bytesFavicon != null) {
                this.setFaviconImg(Base64.encodeBase64String(bytesFavicon));
            }
        } else {
            String url = rs.getString("FAVICONURL");
            // A null FAVICONURL, or one lacking "https", is replaced by the FavIconImagem link for
            // this codLayout.
            if (url == null || !url.contains("https")) {
                this.setFaviconUrl(new FavIconImagem(this.getCodLayout()).buildLink());
            } else {
                this.setFaviconUrl(rs.getString("FAVICONURL"));
            }

        }
        // Unlike logo and favicon, the login image has no catch-all branch. Only "I" and "U" fill
        // anything, and a null or any other TIPOLOGIN leaves both wallpapper and wallpapperLink
        // null.
        this.setTipoWallPapper(rs.getString("TIPOLOGIN"));
        if (this.getTipoWallPapper() == null) {
            this.setWallpapper(null);
            this.setWallpapperLink(null);
        }

        if ("I".equals(this.getTipoWallPapper())) {
            byte[] bytesLogin = rs.getBytes("LOGINIMG");
            if (bytesLogin != null) {
                this.setWallpapper(Base64.encodeBase64String(bytesLogin));
            }
        }

        if ("U".equals(this.getTipoWallPapper())) {
            String url = rs.getString("LOGINURL");
            // A null LOGINURL under type "U" gets the built link too.
            if (url == null || !url.contains("https")) {
                this.setWallpapperLink(new LoginImagem(this.getCodLayout()).buildLink());
            } else {
                this.setWallpapperLink(rs.getString("LOGINURL"));
            }

        }

        this.setCorPrimaria(rs.getString("CORPRIMARIA"));
        this.setCodEmp(rs.getBigDecimal("CODEMP"));
        this.setUrlApi(rs.getString("URLAPI"));
        this.setUrlWeb(rs.getString("URLWEB"));
        // Any EXBWPP other than "S", null included, yields false, so exibirWhatsApp is never null
        // after this constructor.
        this.setExibirWhatsApp("S".equals(rs.getString("EXBWPP")));
        try {
            // A null TELEFONE stays null. Otherwise the text goes through StringUtils.onlyNumber,
            // and any exception from it is printed and swallowed, leaving telefone null while
            // WPPMSG is still read below.
            this.setTelefone(rs.getString("TELEFONE") != null ? StringUtils.onlyNumber(rs.getString("TELEFONE")) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setMensagemPadrao(rs.getString("WPPMSG"));

    }

    public BigDecimal getCodLayout() {
        return codLayout;
    }

    public void setCodLayout(BigDecimal codLayout) {
        this.codLayout = codLayout;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titutlo) {
        this.titulo = titutlo;
    }

    public String getTipoLogo() {
        return tipoLogo;
    }

    public void setTipoLogo(String tipoLogo) {
        this.tipoLogo = tipoLogo;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTipoFavicon() {
        return tipoFavicon;
    }

    public void setTipoFavicon(String tipoFavicon) {
        this.tipoFavicon = tipoFavicon;
    }

    public String getFaviconImg() {
        return faviconImg;
    }

    public void setFaviconImg(String faviconImg) {
        this.faviconImg = faviconImg;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public String getCorPrimaria() {
        return corPrimaria;
    }

    public void setCorPrimaria(String corPrimaria) {
        this.corPrimaria = corPrimaria;
    }

    public BigDecimal getCodEmp() {
        return codEmp;
    }

    public void setCodEmp(BigDecimal codEmp) {
        this.codEmp = codEmp;
    }

    public String getUrlApi() {
        return urlApi;
    }

    public void setUrlApi(String urlApi) {
        this.urlApi = urlApi;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getMensagemPadrao() {
        return mensagemPadrao;
    }

    public void setMensagemPadrao(String mensagemPadrao) {
        this.mensagemPadrao = mensagemPadrao;
    }

    public Boolean getExibirWhatsApp() {
        return exibirWhatsApp;
    }

    public void setExibirWhatsApp(Boolean exibeWhatsApp) {
        this.exibirWhatsApp = exibeWhatsApp;
    }

    public String getWallpapperLink() {
        return wallpapperLink;
    }

    public void setWallpapperLink(String wallpapperLink) {
        this.wallpapperLink = wallpapperLink;
    }

    public String getWallpapper() {
        return wallpapper;
    }

    public void setWallpapper(String wallpapper) {
        this.wallpapper = wallpapper;
    }

    public String getTipoWallPapper() {
        return tipoWallPapper;
    }

    public void setTipoWallPapper(String tipoWallPapper) {
        this.tipoWallPapper = tipoWallPapper;
    }
}
