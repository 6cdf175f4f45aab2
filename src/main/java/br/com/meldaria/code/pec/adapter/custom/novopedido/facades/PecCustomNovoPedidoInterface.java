package br.com.meldaria.code.pec.adapter.custom.novopedido.facades;

/**
 * Interface responsável pela sobrescrita das funcionalidades relacionadas ao novo pedido.
 */
public interface PecCustomNovoPedidoInterface {
}
