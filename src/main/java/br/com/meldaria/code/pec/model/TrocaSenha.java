package br.com.meldaria.code.pec.model;

/**
 * Password change request of the user with the given e-mail: the current password and the new
 * one. No check is done here; the login helper validates and stores it.
 */
public class TrocaSenha {

    /**
     * Identifies the user by e-mail, not by code.
     */
    private String email;
    /**
     * Kept as plain text in memory; nothing here hashes or clears it.
     */
    private String senhaAtual;
    private String novaSenha;

    public TrocaSenha() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenhaAtual() {
        return senhaAtual;
    }

    public void setSenhaAtual(String senhaAtual) {
        this.senhaAtual = senhaAtual;
    }

    public String getNovaSenha() {
        return novaSenha;
    }

    public void setNovaSenha(String novaSenha) {
        this.novaSenha = novaSenha;
    }
}
