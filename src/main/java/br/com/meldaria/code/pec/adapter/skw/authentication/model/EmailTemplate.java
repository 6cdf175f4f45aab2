package br.com.meldaria.code.pec.adapter.skw.authentication.model;

/**
 * E-mail built from a template, ready to be queued: recipient, subject and message body (HTML).
 */
public class EmailTemplate {

    private String email;
    private String subject;
    private String message;

    /**
     * Every field starts null and is filled only through the setters.
     */
    public EmailTemplate() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
