package br.com.meldaria.code.pec.extensions;

/**
 * Classe ParametroRelatorio: um parâmetro (nome e valor) que a extensão passa ao relatório.
 * Ver PecRequest, PecListResponse e PecModeloRelatorio para mais detalhes.
 *
 *     List<PecParametroRelatorio> parametros = new ArrayList<>();
 *     parametros.add(new PecParametroRelatorio(ctx, "NUNOTA", nuNota));
 *     ctx.getListResponse().setContent(parametros);
 */
public class PecParametroRelatorio extends PecModel {
    private String nome;
    /**
     * Held as given, with no conversion or null check; whatever type the extension passes is what
     * the report receives.
     */
    private Object valor;

    /**
     * The name must match the report's parameter name; a repeated name replaces the earlier value
     * when the parameters are gathered.
     */
    public PecParametroRelatorio(PecContexto ctx, String nome, Object valor) {
        super(ctx);
        this.nome = nome;
        this.valor = valor;
    }

    public String getNome() {
        return nome;
    }

    public Object getValor() {
        return valor;
    }

}
