package br.com.meldaria.code.pec.adapter.skw.banner.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.code.pec.imagens.BannerImagem;
import br.com.meldaria.jape.vo.DynamicVO;

import com.google.api.client.util.Base64;

import io.codetec.pec.domain.entity.banner.Banner;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds one banner row read from the PECBAN/PECLAY join and converts it into the domain Banner.
 * The ResultSet constructor decides how the image is carried. Type "I" stores the IMAGEM bytes as
 * a Base64 string in image. Any other type stores a URL in imageUrl, and only one of the two is
 * set. The DynamicVO conversions of PecEntity return null here, so toBanner is the only path out
 * of this model.
 */
public class SkwBanner implements PecEntity<SkwBanner> {

    private Long bannerId;
    private Long layoutId;
    private Long order;
    private String title;
    private String imageType;
    private String image;
    private String imageUrl;
    private String active;
    private String link;
    private Long tmpExec;

    public SkwBanner() {
    }

    /**
     * The caller must have positioned the ResultSet on a row. CODBAN, CODLAY and ORDEM are unboxed
     * through longValue, so they must not be NULL.
     */
    public SkwBanner(ResultSet rs) throws SQLException {
        setBannerId(rs.getBigDecimal("CODBAN").longValue());
        setLayoutId(rs.getBigDecimal("CODLAY").longValue());
        setOrder(rs.getBigDecimal("ORDEM").longValue());
        setTitle(rs.getString("TITULO"));
        setImageType(rs.getString("TIPOIMAGEM"));
        // "I" is compared with a literal first, so a NULL TIPOIMAGEM takes the URL branch. A NULL
        // IMAGEM leaves image null.
        if("I".equals(getImageType())){
            byte[] bytesImagem = rs.getBytes("IMAGEM");
            if(bytesImagem != null) {
                setImage(Base64.encodeBase64String(bytesImagem));
            }
        }else{
            String url = rs.getString("IMAGEMURL");
            if(url != null) {
                if (!url.contains("https")) {
                    setImageUrl(new BannerImagem(new Object[] {getLayoutId(), getBannerId()}).buildLink());
                } else {
                    setImageUrl(rs.getString("IMAGEMURL"));
                }
            }
        }
        setActive(rs.getString("ATIVO"));
        setLink(rs.getString("LINK"));
        // getLong returns 0 for a SQL NULL, so tmpExec is never null when the object is built from
        // a row.
        setTmpExec(rs.getLong("TMPEXEC"));
    }

    @Override
    public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    @Override
    public SkwBanner fromDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    /**
     * Every field is copied one to one into the builder. The builder is seeded with bannerId and
     * receives it again through setBannerId.
     */
    public Banner toBanner(){
        Banner banner = Banner.builder(this.bannerId)
                .setActive(this.active)
                .setBannerId(this.bannerId)
                .setImage(this.image)
                .setImageType(this.imageType)
                .setImageUrl(this.imageUrl)
                .setLayoutId(this.layoutId)
                .setLink(this.link)
                .setOrder(this.order)
                .setTitle(this.title)
                .setTmpExec(this.tmpExec)
                .build();

        return banner;
    }

    public Long getBannerId() {
        return bannerId;
    }

    public void setBannerId(Long bannerId) {
        this.bannerId = bannerId;
    }

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getTmpExec() {
        return tmpExec;
    }

    public void setTmpExec(Long tmpExec) {
        this.tmpExec = tmpExec;
    }
}
