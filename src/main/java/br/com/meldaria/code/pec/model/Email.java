/*
 * Mutable bean for one e-mail, filled through its setters after the no-argument constructor, so
 * any field left unset stays null.
 */
package br.com.meldaria.code.pec.model;

/**
 * E-mail to be queued: recipient, subject and message body (HTML).
 */
public class Email {

    /**
     * Recipient address, not the message text, which goes in mensagem.
     */
    private String email;
    private String assunto;
    private String mensagem;

    public Email() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
