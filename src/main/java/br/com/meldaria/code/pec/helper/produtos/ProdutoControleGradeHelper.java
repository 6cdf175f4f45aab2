/*
 * Builds a product's two-dimensional grid (grade), pricing and stock-checking each row/column
 * combination. buildGrade reads the product's grid configuration and keeps the dimension typed "L"
 * as the row and any other as the column. buildDimensoes then creates one entry per column
 * variation, filling its options through buildOpcoes. buildOpcoes builds a control string per
 * option and asks the shared location, price and stock helpers about it. It drops options with no
 * price, or with no stock when the configuration hides such products, and records the lowest and
 * highest accepted prices, which getPreco returns as one value or a [min, max] pair. buildGrade
 * needs produtoVO and the helpers, which only the second constructor sets.
 */
package br.com.meldaria.code.pec.helper.produtos;

import br.com.meldaria.code.pec.helper.telas.NovoPedidoHelper;
import br.com.meldaria.code.pec.model.EstoqueConfig;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Esse Helper é responsável por montar a estrutura de dados do produto com  Grade
 */
public class ProdutoControleGradeHelper {
    private static final Logger LOGGER = new LogUtils(ProdutoControleGradeHelper.class).getLogger();
    private BigDecimal codProd;
    private BigDecimal codGrade;
    private List<String> controles;
    private DynamicVO produtoVO;
    /**
     * These hold the last column and row dimensions seen in buildGrade, so with repeated types the
     * last one wins.
     */
    private DynamicVO colunaVO;
    private DynamicVO linhaVO;
    private ProdutoConsultaPrecoHelper consultaPreco;
    private ProdutoLocalPadraoHelper consultaLocal;
    private ProdutoEstoqueHelper consultaEstoque;
    private GradeProduto gradeProduto;
    /**
     * Stays null until the first option is accepted, while maiorPreco starts at zero; this is how
     * getPreco detects "no price".
     */
    private BigDecimal menorPreco;
    private BigDecimal maiorPreco;
    /**
     * Set to true only by getPreco when a real range exists; nothing sets it back to false.
     */
    private Boolean intervaloPreco;
    /**
     * Read from the stock configuration at construction; when false, options without positive
     * stock are skipped.
     */
    private Boolean exibeProdutoSemEstoque;
    
    
    public ProdutoControleGradeHelper(BigDecimal codProd) {
    	this.codProd = codProd;
    	this.controles = new ArrayList<String>();
    	// This constructor leaves produtoVO and the helpers null.
    	this.menorPreco = null;
    	this.maiorPreco = BigDecimal.ZERO;
    	this.intervaloPreco = false;
    	EstoqueConfig estoqueConfig = NovoPedidoHelper.getConfigEstoque();
    	this.exibeProdutoSemEstoque = estoqueConfig.getVisualizarProdutoSemSaldo();
    }    
	
    /**
     * Construtor
     * 
     * @param produtoVO Produto com grade
     * @param consultaPreco - Helper de consulta de preço
     * @param consultaLocal - Helper de consulta do local padrão  
     */
    public ProdutoControleGradeHelper(DynamicVO produtoVO, ProdutoConsultaPrecoHelper consultaPreco, ProdutoLocalPadraoHelper consultaLocal){
    	this.produtoVO = produtoVO;
    	this.codProd = produtoVO.asBigDecimal("CODPROD");
    	this.controles = new ArrayList<String>();
    	this.consultaPreco = consultaPreco;
    	this.consultaLocal = consultaLocal;
    	this.consultaEstoque = new ProdutoEstoqueHelper(produtoVO,  consultaLocal);
    	// Inicializando preço máximo
    	this.maiorPreco = BigDecimal.ZERO;
    	this.intervaloPreco = false;
    	EstoqueConfig estoqueConfig = NovoPedidoHelper.getConfigEstoque();
    	this.exibeProdutoSemEstoque = estoqueConfig.getVisualizarProdutoSemSaldo();
    }

    public void getControles(){
    	
    }

    /**
     * The grid is rebuilt on each call, but the min and max are not reset, so repeated calls
     * compare against earlier builds too.
     */
    public Object getPreco(){
    	this.buildGrade();
    	
    	// Caso não encontre menorPreco ou maior preço (sem preço) ou Se menor preço for igual a maior preço
    	if(this.menorPreco == null || BigDecimal.ZERO.compareTo(this.maiorPreco) == 0 || this.menorPreco.compareTo(this.maiorPreco) == 0){
    		return BigDecimalUtil.getValueOrZero(this.menorPreco);	
    	}
    	
    	// Se tiver intervalo do preço
    	this.intervaloPreco = true;
    	// Retorna menor preço (0) e maior preço (1)
    	return new Object[]{this.menorPreco, this.maiorPreco};
    }
    
    public Boolean isIntervaloPreco(){
    	return this.intervaloPreco;
    }
    
    /**
     * Obtem o menor preço
     * 
     * @return menor preço
     */
    public BigDecimal getMenorPreco(){
    	return this.menorPreco;
    }
    
    /**
     * Obtem o maior preço
     * 
     * @return maior preço
     */
    public BigDecimal getMaiorPreco(){
    	return this.maiorPreco;
    }

    /**
     * Monta/Ajusta a estrutura de dados da Grade
     * 
     * @return Estrutura de Dados da Grade
     */
    public GradeProduto buildGrade(){
    	LOGGER.info("Controle por Grade: ");
    	LOGGER.info("Produto: " +  this.codProd);
		LOGGER.info("ID Grade: " + this.produtoVO.asBigDecimal("IDGRADE"));
    	
    	this.gradeProduto = new GradeProduto();
    	this.gradeProduto.setCodGrade(this.produtoVO.asBigDecimal("IDGRADE"));
    	
    	// Obtendo configuração da grade
    	DynamicVO gradeVO = this.produtoVO.asDymamicVO("ConfiguracaoGradeProduto");
    	// Dimensions typed "L" become the row and every other type becomes the column.
    	Collection<DynamicVO> dimensoesVOs = gradeVO.asCollection("DimensaoGrade");
    	
    	// Iterando sobre as dimensões da grade
    	for (DynamicVO dimensaoVO : dimensoesVOs) {
    		if("L".equals(dimensaoVO.asString("TIPO")) ){
    			this.linhaVO = dimensaoVO;
    			this.gradeProduto.setLinhaDescricao(dimensaoVO.asString("NOMEATB"));
    		}else{
    			this.colunaVO = dimensaoVO;
    			this.gradeProduto.setColDescricao(dimensaoVO.asString("NOMEATB"));
    		}
		} 
    	
    	// Montando opções da grade
    	this.gradeProduto.setDimensoes(this.buildDimensoes());
    	
    	return this.gradeProduto;
    }

    
    /**
     * Responsável por Montar a lista de dimesões
     * 
     * @return estrutura the dimensões
     */
	private List<ColunaGradeProduto> buildDimensoes() {
		List<ColunaGradeProduto> colunas = new ArrayList<ColunaGradeProduto>();
		// Needs buildGrade to have found both a row and a column dimension before it runs.
		Collection<DynamicVO> colunasVOs = this.colunaVO.asCollection("VariacaoDimensaoGrade");
		Collection<DynamicVO> linhaVOs = this.linhaVO.asCollection("VariacaoDimensaoGrade");
	
		for (DynamicVO colunaVO : colunasVOs) {
			ColunaGradeProduto colunaGradeProduto = new ColunaGradeProduto(colunaVO);
			colunaGradeProduto.setOpcoes(this.buildOpcoes(linhaVOs, colunaGradeProduto));
			// Columns whose options were all filtered out are left out of the grid.
			if(colunaGradeProduto.getOpcoes() == null || colunaGradeProduto.getOpcoes().isEmpty()){
				continue;
			}
			colunas.add(colunaGradeProduto);
		}	
		
		return colunas;
	}

    /**
     * Responsável por montar as linhas da dimensão 
     * 
     * @param linhaVOs Possíveis valores da linha da dimensão
     * @param colunaGradeProduto Possíveis valores da coluna da dimensão
     * @return Lista de Linhas 
     */
    private List<LinhaGradeProduto> buildOpcoes(Collection<DynamicVO> linhaVOs, ColunaGradeProduto colunaGradeProduto) {
    	List<LinhaGradeProduto> opcoes = new ArrayList<LinhaGradeProduto>();
    	// The product group's VALEST value is passed to the stock helper as the validation type
    	// for every option.
    	String tipoValidacaoEstoque = this.produtoVO.asDymamicVO("GrupoProduto").asString("VALEST");
    	
		for (DynamicVO linhaVO : linhaVOs) {
			LinhaGradeProduto linhaGradeProduto = new LinhaGradeProduto(linhaVO);
			// For example, row attribute "TAM" with variation "P" and column attribute "COR" with
			// variation "AZ" produce "TAM:P/COR:AZ", which is used as the control for price and
			// stock.
			linhaGradeProduto.buildControle(this.linhaVO.asString("ABVATB"), this.colunaVO.asString("ABVATB"), colunaGradeProduto.getAbreviacao());
			try {
				
				// The default location is looked up again for each option, always for the same
				// product.
				BigDecimal codLocal  = this.consultaLocal.busca(this.codProd);

				linhaGradeProduto.setValor(this.consultaPreco.consulta(this.codProd, codLocal, linhaGradeProduto.getControle()));
				linhaGradeProduto.setEstoque(this.consultaEstoque.busca(tipoValidacaoEstoque, this.codProd, this.consultaLocal.getCodParc(), codLocal, this.consultaLocal.getSugereLocalPadraoParceiro(), linhaGradeProduto.getControle()));
				linhaGradeProduto.setContemEstoque((linhaGradeProduto.getEstoque() != null && linhaGradeProduto.getEstoque().signum() > 0));
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Não adiciona a opção caso o item não tenha preço 
			if(linhaGradeProduto.getValor() == null || BigDecimal.ZERO.compareTo(linhaGradeProduto.getValor()) == 0){
				continue;
			}
			
			// Se o produto não estiver configurado para exibir sem estoque e não tiver estoque para opção, não adiciona a opção
			if(  (!this.exibeProdutoSemEstoque) && (linhaGradeProduto.getEstoque() == null || linhaGradeProduto.getEstoque().signum() <= 0) ){
				continue;
			}

			// Inicializa menorPreco
			if(this.menorPreco == null){
				this.menorPreco = linhaGradeProduto.getValor();
			}

			// Obtem menor preço
			this.menorPreco = BigDecimalUtil.min(this.menorPreco, linhaGradeProduto.getValor());

			// Obtem maior preço
			this.maiorPreco = BigDecimalUtil.max(this.maiorPreco, linhaGradeProduto.getValor());
			opcoes.add(linhaGradeProduto);
		}
    	return opcoes;
	}


    /**
     * Representa os atributos referentes a configuração da grade (colunas)
     */
    public static class GradeProduto{
    	private BigDecimal codGrade;    	
    	private String colDescricao;
    	private String linhaDescricao;
    	private List<ColunaGradeProduto> dimensoes;

    	public BigDecimal getCodGrade() {
			return codGrade;
		}
    	public void setCodGrade(BigDecimal codGrade) {
			this.codGrade = codGrade;
		}
    	public String getColDescricao() {
    		return colDescricao;
    	}
    	public void setColDescricao(String colDescricao) {
    		this.colDescricao = colDescricao;
    	}
    	public String getLinhaDescricao() {
    		return linhaDescricao;
    	}
    	public void setLinhaDescricao(String linhaDescricao) {
    		this.linhaDescricao = linhaDescricao;
    	}
    	public List<ColunaGradeProduto> getDimensoes() {
    		return dimensoes;
    	}
    	public void setDimensoes(List<ColunaGradeProduto> dimensoes) {
    		this.dimensoes = dimensoes;
    	}
    }
       
    
    /**
     * One column variation, taken from the ABVVAR and NOMVAR fields, together with the row options
     * that survived filtering.
     */
    public static class ColunaGradeProduto{
    	private String abreviacao;
		private String descricao;
		private List<LinhaGradeProduto> opcoes;
    	
		public ColunaGradeProduto(DynamicVO colunaVO){
			this.abreviacao = colunaVO.asString("ABVVAR");
			this.descricao = colunaVO.asString("NOMVAR");
		}    	
		
		public String getAbreviacao() {
			return abreviacao;
		}
		public void setAbreviacao(String abreviacao) {
			this.abreviacao = abreviacao;
		}
		public String getDescricao() {
			return descricao;
		}
		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}
		public List<LinhaGradeProduto> getOpcoes() {
			return opcoes;
		}
		public void setOpcoes(List<LinhaGradeProduto> opcoes) {
			this.opcoes = opcoes;
		}
    }
    
    
    /**
     * One row option within a column, carrying its control string, price, stock and a flag that is
     * true only for positive stock.
     */
    public static class LinhaGradeProduto {
		private String abreviacao;
		private String descricao;
		
		private Boolean contemEstoque;
		private BigDecimal valor;
		private BigDecimal estoque;
		private String controle;
		
		public LinhaGradeProduto(DynamicVO linhaVO){
			this.abreviacao = linhaVO.asString("ABVVAR");
			this.descricao = linhaVO.asString("NOMVAR");
		}
    	
		/**
		 * Joins row attribute, row variation, column attribute and column variation as
		 * "linha:var/coluna:var"; a null part shows up as "null".
		 */
		public void buildControle(String linhaAbr, String colunaAbr, String abreviacaoColuna){
			StringBuilder controle = new StringBuilder(linhaAbr);
			controle.append(":").append(this.abreviacao).append("/").append(colunaAbr).append(":").append(abreviacaoColuna);
			this.controle = controle.toString();
		}
    	
		// Getters & Setters
		public String getAbreviacao() {
			return abreviacao;
		}
		public void setAbreviacao(String abreviacao) {
			this.abreviacao = abreviacao;
		}
		public String getDescricao() {
			return descricao;
		}
		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}
	
		public Boolean getContemEstoque() {
			return contemEstoque;
		}
		public void setContemEstoque(Boolean contemEstoque) {
			this.contemEstoque = contemEstoque;
		}

		public BigDecimal getValor() {
			return valor;
		}

		public void setValor(BigDecimal valor) {
			this.valor = valor;
		}

		public BigDecimal getEstoque() {
			return estoque;
		}

		public void setEstoque(BigDecimal estoque) {
			this.estoque = estoque;
		}

		public String getControle() {
			return controle;
		}

		public void setControle(String controle) {
			this.controle = controle;
		}
	}
    
}
