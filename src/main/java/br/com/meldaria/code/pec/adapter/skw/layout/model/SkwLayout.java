/*
 * Turns one PECLAY row into the fields needed for a portal layout. It then builds the domain
 * Layout from those fields, with the menu list read fresh from the database. Logo, favicon and
 * login wallpaper each come either as stored bytes, Base64-encoded when their type code is "I", or
 * as a URL. A URL without "https" is replaced by a LogoImagem link built from the layout id.
 * defaulLayout supplies a fixed layout when no row is found.
 */
package br.com.meldaria.code.pec.adapter.skw.layout.model;

import br.com.meldaria.code.pec.adapter.skw.layout.helper.LayoutHelper;
import br.com.meldaria.code.pec.imagens.LogoImagem;

import com.google.api.client.util.Base64;
import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.layout.Favicon;
import io.codetec.pec.domain.entity.layout.Layout;
import io.codetec.pec.domain.entity.layout.Logo;
import io.codetec.pec.domain.entity.layout.Wallpapper;
import io.codetec.pec.domain.entity.layout.WhatsApp;
import io.codetec.pec.domain.entity.shared.commons.enums.FileReturnType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SkwLayout {

	private BigDecimal id;

	private String description;

	private String logoType;
	private String logoImage;
	private String logoUrl;

	private String faviconType;
	private String faviconImage;
	private String faviconUrl;

	private String color;
	private BigDecimal idCompany;

	private String urlApi;
	private String urlWeb;

	private Boolean showWhatsApp;
	private String telephone;
	private String messageWhatsApp;

	private String wallPapperType;
	private String wallpapperImage;
	private String wallpapperUrl;

	public SkwLayout() {
		super();
	}

	/**
	 * Leaves the logo and favicon contents null, so they are built as BASE64 with no data. The
	 * wallpaper is omitted because wallPapperType stays null.
	 */
	public static SkwLayout defaulLayout() {
		SkwLayout defaulLayout = new SkwLayout();
		defaulLayout.id = BigDecimal.ZERO;
		defaulLayout.description = "PEC by Code";
		defaulLayout.color = "0BD079";
		defaulLayout.logoType = "I";
		defaulLayout.wallpapperImage = "I";
		defaulLayout.faviconType = "I";
		defaulLayout.showWhatsApp = false;
		return defaulLayout;
	}

	/**
	 * The id must be read before the media setters, because their URL fallbacks build links from
	 * this.id.
	 */
	public SkwLayout(ResultSet rs) throws Exception {
		super();
		this.id = rs.getBigDecimal("CODLAY");
		this.description = rs.getString("NOME");
		this.color = rs.getString("CORPRIMARIA");
		this.idCompany = rs.getBigDecimal("CODEMP");
		this.urlApi = rs.getString("URLAPI");
		this.urlWeb = rs.getString("URLWEB");
		setLogo(rs);
		setFavicon(rs);
		setWallpapper(rs);
		setWhatsApp(rs);
	}

	/**
	 * Each call runs LayoutHelper.listMenus, which is one extra database query per conversion.
	 */
	public Layout toLayout() {
		return Layout.builder(id, description).setColor(color).setIdCompany(idCompany).setLogo(buildLogo())
				.setFavicon(buildFavicon()).setWallpapper(buildWalpapper()).setWhatsApp(buildWhatsApp())
				.setAdditionalMenus(LayoutHelper.listMenus()).build();
	}

	private void setLogo(ResultSet rs) throws SQLException {
		// A null or unknown type falls into the URL branch, since only "I" selects stored bytes.
		this.logoType = rs.getString("TIPOLOGO");
		if ("I".equals(this.logoType)) {
			byte[] bytesImage = rs.getBytes("LOGOIMG");
			if (bytesImage != null)
				this.logoImage = Base64.encodeBase64String(bytesImage);
		} else {
			String url = rs.getString("LOGOURL");
			// Any URL lacking "https" is replaced by a link built from the layout id; a null URL
			// is replaced the same way.
			if (url == null || !url.contains("https"))
				this.logoUrl = new LogoImagem(this.id).buildLink();
			else
				this.logoUrl = rs.getString("LOGOURL");
		}
	}

	/**
	 * Same rules as setLogo. The fallback link is also built by LogoImagem from the layout id.
	 */
	private void setFavicon(ResultSet rs) throws SQLException {
		this.faviconType = rs.getString("TIPOFAVICON");
		if ("I".equals(this.faviconType)) {
			byte[] bytesImage = rs.getBytes("FAVICONIMG");
			if (bytesImage != null)
				this.faviconImage = Base64.encodeBase64String(bytesImage);
		} else {
			String url = rs.getString("FAVICONURL");
			if (url == null || !url.contains("https"))
				this.faviconUrl = new LogoImagem(this.id).buildLink();
			else
				this.faviconUrl = rs.getString("FAVICONURL");
		}
	}

	/**
	 * Unlike the logo, only "I" and "U" are handled. Any other value, or null, leaves both image
	 * and URL null.
	 */
	private void setWallpapper(ResultSet rs) throws SQLException {
		this.wallPapperType = rs.getString("TIPOLOGIN");
		if (this.wallPapperType != null && "I".equals(this.wallPapperType)) {
			byte[] bytesImage = rs.getBytes("LOGINIMG");
			if (bytesImage != null)
				this.wallpapperImage = Base64.encodeBase64String(bytesImage);
		} else if (this.wallPapperType != null && "U".equals(this.wallPapperType)) {
			String url = rs.getString("LOGINURL");
			if (url == null || !url.contains("https"))
				this.wallpapperUrl = new LogoImagem(this.id).buildLink();
			else
				this.wallpapperUrl = rs.getString("LOGINURL");
		}
	}

	private void setWhatsApp(ResultSet rs) throws Exception {
		// Only an exact "S" turns the button on, so null or "s" means off.
		this.showWhatsApp = "S".equals(rs.getString("EXBWPP"));
		// A null phone stays null, and any other value is reduced by onlyNumber.
		this.telephone = rs.getString("TELEFONE") != null
				? StringUtils.onlyNumber(rs.getString("TELEFONE"))
				: null;
		this.messageWhatsApp = rs.getString("WPPMSG");
	}

	/**
	 * Passes the image string for BASE64 and the URL otherwise, matching which field the setter
	 * filled.
	 */
	private Logo buildLogo() {
		FileReturnType type = buildType(logoType);
		return Logo.builder(type, FileReturnType.BASE64.equals(type) ? logoImage : logoUrl).build();
	}

	private Favicon buildFavicon() {
		FileReturnType type = buildType(faviconType);
		return Favicon.builder(type, FileReturnType.BASE64.equals(type) ? faviconImage : faviconUrl).build();
	}

	/**
	 * A null type means no wallpaper at all. A type other than "I" or "U" gives a URL wallpaper
	 * with a null URL.
	 */
	private Wallpapper buildWalpapper() {
		if (this.wallPapperType == null)
			return null;

		FileReturnType type = buildType(wallPapperType);
		return Wallpapper.builder(type, FileReturnType.BASE64.equals(type) ? wallpapperImage : wallpapperUrl).build();
	}

	private WhatsApp buildWhatsApp() {
		return WhatsApp.builder(showWhatsApp).setTelephone(telephone).setMessage(messageWhatsApp).build();
	}

	/**
	 * Only "I" means BASE64. Everything else, including "U" and null, means URL.
	 */
	private FileReturnType buildType(String type) {
		if ("I".equals(type))
			return FileReturnType.BASE64;

		return FileReturnType.URL;
	}

	public BigDecimal getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getLogoType() {
		return logoType;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getFaviconType() {
		return faviconType;
	}

	public String getFaviconImage() {
		return faviconImage;
	}

	public String getFaviconUrl() {
		return faviconUrl;
	}

	public String getColor() {
		return color;
	}

	public BigDecimal getIdCompany() {
		return idCompany;
	}

	public String getUrlApi() {
		return urlApi;
	}

	public String getUrlWeb() {
		return urlWeb;
	}

	public Boolean getShowWhatsApp() {
		return showWhatsApp;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getMessageWhatsApp() {
		return messageWhatsApp;
	}

	public String getWallPapperType() {
		return wallPapperType;
	}

	public String getWallpapperImage() {
		return wallpapperImage;
	}

	public String getWallpapperUrl() {
		return wallpapperUrl;
	}
}
