package br.com.meldaria.code.pec.adapter.skw.accesscontrol.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.accesscontrol.AccessControlUser;

import java.math.BigDecimal;

/**
 * Read-only adapter from a portal user row (PecUsuario) to the domain AccessControlUser. The
 * password is never read; toDynamicVO returns null.
 */
public class SkwAccessControlUser implements PecEntity<SkwAccessControlUser> {

    private BigDecimal userId;
    private String name;
    private String email;
    /**
     * A primitive boolean, so never null. It is false until fromDynamicVO sets it, and getActive
     * always returns a value.
     */
    private boolean active;

    /**
     * Não faz nada, sempre retorna null
     */
    @Override
    public DynamicVO toDynamicVO(DynamicVO dynamicVO) throws Exception {
        return null;
    }

    /**
     * Converte o vo do usuário pra um objeto do tipo SkwAccessControlUser. Fills and returns this
     * same instance; the row must not be null.
     */
    @Override
    public SkwAccessControlUser fromDynamicVO(DynamicVO vo) throws Exception {
        // The row must hold CODUSU, NOME, EMAIL and ATIVO. NOME and EMAIL are not trimmed here,
        // unlike in SkwMyData.
        setUserId(vo.asBigDecimal("CODUSU"));
        setName(vo.asString("NOME"));
        setEmail(vo.asString("EMAIL"));
        setActive(vo.asBoolean("ATIVO"));
        return this;
    }

    /**
     * Utilizado para montar um objeto do tipo AccessControlUser a partir
     * de um objeto do tipo SkwAccessControlUser
     */
    public AccessControlUser toAccessControlUser() {
        // The builder is keyed by userId, which is also set explicitly, so the domain key and id
        // match.
        AccessControlUser accessControlUser = AccessControlUser
                .builder(userId)
                .setUserId(userId)
                .setName(name)
                .setEmail(email)
                .setActive(active)
                .build();
        return accessControlUser;
    }

    public BigDecimal getUserId() {
        return userId;
    }

    public void setUserId(BigDecimal userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
