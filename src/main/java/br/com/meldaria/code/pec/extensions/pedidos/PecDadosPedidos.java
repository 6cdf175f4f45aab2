/*
 * Plain data holders for creating an order: header data, item lines and per-variation
 * measurements. PecNovoPedidoInterface.novoPedido takes a PecDadosPedidos and a list of
 * PecItensPedido. Each item may carry LancarPedido.VariacaoItem entries, and one PecItensMetragem
 * can be built from each of them. Nothing here validates or computes; every field stays null until
 * it is set, except the item's campos map, which the no-argument constructor creates.
 */
package br.com.meldaria.code.pec.extensions.pedidos;

import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.LancarPedido;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PecDadosPedidos {

	private BigDecimal codEnderecoEntrega;
	private BigDecimal codTipoVenda; 
	private String origem;
	private String observacao;
	/**
	 * Key/value entries for the order header, passed as a list reference and not copied.
	 */
	private List<KeyValueObject> informativos;
	private List<KeyValueObject> orcamento;

	public List<KeyValueObject> getInformativos() {
		return informativos;
	}

	public void setInformativos(List<KeyValueObject> informativos) {
		this.informativos = informativos;
	}

	public BigDecimal getCodEnderecoEntrega() {
		return codEnderecoEntrega;
	}
	public void setCodEnderecoEntrega(BigDecimal codEnderecoEntrega) {
		this.codEnderecoEntrega = codEnderecoEntrega;
	}
	public BigDecimal getCodTipoVenda() {
		return codTipoVenda;
	}
	public void setCodTipoVenda(BigDecimal codTipoVenda) {
		this.codTipoVenda = codTipoVenda;
	}
	public String getOrigem() {
		return origem;
	}
	public void setOrigem(String string) {
		this.origem = string;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public List<KeyValueObject> getOrcamento() {
		return orcamento;
	}
	public void setOrcamento(List<KeyValueObject> orcamento) {
		this.orcamento = orcamento;
	}

	/**
	 * One order line. Besides its typed fields it keeps a free-form campos map of extra field
	 * values keyed by field name.
	 */
	public static class PecItensPedido extends LancarPedido.ItensPedido{

		private BigDecimal sequencia;
		private BigDecimal codProd;
		private BigDecimal quantidade;
		private BigDecimal valor;
		private BigDecimal codLocal;
		private String controle;
		private String codVol;
		private BigDecimal desconto;
		private Map<String, Object> campos;
		private List<LancarPedido.VariacaoItem> variacoes;

		/**
		 * Starts with an empty campos map so addFieldValue and getCampos().put work right away.
		 */
		public PecItensPedido() {
			campos = new HashMap<String, Object>();
		}
		
		/**
		 * Copies product, quantity, value, location, controle, volume and discount. It does not
		 * copy sequencia or variacoes, which stay null. The campos map is the same instance as the
		 * source's, so values put through either item appear in both. If the source map is null,
		 * this item's map is null as well.
		 */
		public PecItensPedido(PecItensPedido itensPedido) {
			setCodProd(itensPedido.getCodProd());
			setQuantidade(itensPedido.getQuantidade());
			setValor(itensPedido.getValor());
			setCodLocal(itensPedido.getCodLocal());
			setControle(itensPedido.getControle());
			setCodVol(itensPedido.getCodVol());
			setDesconto(itensPedido.getDesconto());
			setCampos(itensPedido.getCampos());
		}
		
		/**
		 * Creates the map on demand, because campos can be null after setCampos(null) or after
		 * copying an item with no map. A repeated campo replaces the earlier value.
		 */
		public void addFieldValue(String campo, Object objeto) {
			if(getCampos() == null) {
				setCampos(new HashMap<String, Object>());
			}
			
			getCampos().put(campo, objeto);
		}
		
		public BigDecimal getSequencia() {
			return sequencia;
		}
		public void setSequencia(BigDecimal sequencia) {
			this.sequencia = sequencia;
		}
		public BigDecimal getQuantidade() {
			return quantidade;
		}
		public void setQuantidade(BigDecimal qtdNeg) {
			this.quantidade = qtdNeg;
		}
		public BigDecimal getValor() {
			return valor;
		}
		public void setValor(BigDecimal vlrUnit) {
			this.valor = vlrUnit;
		}
		public BigDecimal getCodProd() {
			return codProd;
		}
		public void setCodProd(BigDecimal codProd) {
			this.codProd = codProd;
		}
		public BigDecimal getCodLocal() {
			return codLocal;
		}
		public void setCodLocal(BigDecimal codLocal) {
			this.codLocal = codLocal;
		}
		public String getControle() {
			return controle;
		}
		public void setControle(String controle) {
			this.controle = controle;
		}
		public String getCodVol() {
			return codVol;
		}
		public void setCodVol(String codVol) {
			this.codVol = codVol;
		}
		public BigDecimal getDesconto() {
			return desconto;
		}
		public void setDesconto(BigDecimal desconto) {
			this.desconto = desconto;
		}
		public Map<String, Object> getCampos() {
			return campos;
		}

		public List<LancarPedido.VariacaoItem> getVariacoes() {
			return variacoes;
		}

		public void setVariacoes(List<LancarPedido.VariacaoItem> variacoes) {
			this.variacoes = variacoes;
		}

		public void setCampos(Map<String, Object> campos) {
			this.campos = campos;
		}
	}
	
	/**
	 * Measurements for one item variation: quantity and length, plus height and width.
	 */
	public static class PecItensMetragem {
		
		private BigDecimal quantidade; 
		private BigDecimal comprimento; 
		private BigDecimal altura;
		private BigDecimal largura;
		
		public PecItensMetragem() {
			
		}
		
		
		/**
		 * Takes only comprimento and quantidade from the variation. Altura and largura stay null
		 * until their setters are called.
		 */
		public PecItensMetragem(LancarPedido.VariacaoItem variacao) {
			setComprimento(variacao.getComprimento());
			setQuantidade(variacao.getQuantidade());
		}
		
		public BigDecimal getAltura() {
			return altura;
		}
		public BigDecimal getLargura() {
			return largura;
		}
		
		public void setAltura(BigDecimal altura) {
			this.altura = altura;
		}
		public void setLargura(BigDecimal largura) {
			this.largura = largura;
		}
		
		public BigDecimal getQuantidade() {
			return quantidade;
		}
		public void setQuantidade(BigDecimal quantidade) {
			this.quantidade = quantidade;
		}
		public BigDecimal getComprimento() {
			return comprimento;
		}
		public void setComprimento(BigDecimal comprimento) {
			this.comprimento = comprimento;
		}
	}
	


}
