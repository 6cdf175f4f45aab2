/*
 * Maps each data origin to an OrigemDetail that carries its KeyOrigins key, entity, table and
 * primary key, and for some origins also initials and a configuration entity. Every constant
 * implements both getDetails overloads. All constants except BUILDER_SCREEN ignore the id argument
 * and return the same fixed description, built anew on each call. BUILDER_SCREEN instead looks up
 * a screen builder configuration by id in its own session, then derives entity, table and pk from
 * the metadata of the instance that configuration references.
 */
package br.com.meldaria.code.pec.adapter.skw.commons.model.enums;

import br.com.meldaria.code.pec.adapter.skw.commons.model.KeyOrigins;
import br.com.meldaria.code.pec.adapter.skw.commons.model.OrigemDetail;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;

import java.math.BigDecimal;

public enum SkwOriginEnum {

    SERVICE_ORDER(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            // Delegates to the no-argument overload, so any ids passed in are ignored.
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails(){
            // Uses table TCSOSE keyed by NUMOS; SERVICE_ORDER_DETAILS shares this table, pk and
            // configuration entity and differs only in key and initials.
            return new OrigemDetail.Builder(KeyOrigins.SERVICE_ORDER, "OrdemServico")
                    .setTable("TCSOSE")
                    .setPk("NUMOS")
                    .setInitials("LO")
                    .setEntityConfiguration("PecConfiguracaoOS")
                    .build();

        }
    },

    SERVICE_ORDER_SERIES(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails(){
            // No configuration entity is set, so getEntityConfiguration returns null for this
            // origin.
            return new OrigemDetail.Builder(KeyOrigins.SERVICE_ORDER_SERIES, "Imobilizado")
                    .setTable("TCIBEM")
                    .setPk("CODBEM")
                    .setInitials("LS")
                    .build();
        }
    },

    SERVICE_ORDER_PRODUCTS(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            // Neither initials nor configuration entity is set, so both getters return null;
            // FINANCIAL and ORDER are built the same way.
            return new OrigemDetail.Builder(KeyOrigins.SERVICE_ORDER_PRODUCTS, "ProdutoServicoContrato")
                    .setTable("TCSPSC")
                    .setPk("CODPROD")
                    .build();
        }
    },

    SERVICE_ORDER_DETAILS(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            return new OrigemDetail.Builder(KeyOrigins.SERVICE_ORDER_DETAIL, "OrdemServico")
                    .setTable("TCSOSE")
                    .setPk("NUMOS")
                    .setInitials("DO")
                    .setEntityConfiguration("PecConfiguracaoOS")
                    .build();
        }
    },

    SERVICE_ORDER_ITEMS(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            // In this description, items are keyed by NUMITEM alone.
            return new OrigemDetail.Builder(KeyOrigins.SERVICE_ORDER_ITEMS, "ItemOrdemServico")
                    .setTable("TCSITE")
                    .setPk("NUMITEM")
                    .setInitials("LIO")
                    .setEntityConfiguration("PecConfiguracaoOS")
                    .build();
        }
    },

    FINANCIAL(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            return new OrigemDetail.Builder(KeyOrigins.FINANCIAL, "Financeiro")
                    .setTable("TGFFIN")
                    .setPk("NUFIN")
                    .build();
        }
    },

    BUILDER_SCREEN(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            // Resolves entity, table and first pk from the screen builder configuration
            JapeSession.SessionHandle hnd = null;
            try{
                // Opens a session that the finally block closes, both on the early null return and
                // when an exception is caught.
                hnd = JapeSession.open();
                JapeWrapper configDAO = JapeFactory.dao("PecConstrutorTela");
                // Only the first id is used; a call with no ids throws
                // ArrayIndexOutOfBoundsException, which the catch turns into a null result.
                DynamicVO configVO = configDAO.findOne("this.CODCFG = ?", new Object[]{id[0]});
                // An unknown configuration id yields null rather than an exception.
                if(configVO == null){
                    return null;
                }

                // Instancia is the related instance record; its NOMEINSTANCIA names the entity
                // whose metadata is read next.
                DynamicVO entityVO = configVO.asDymamicVO("Instancia");
                DataDictionaryUtils.InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(entityVO.asString("NOMEINSTANCIA"), "PT_BR", null, BigDecimal.ZERO);
                // Only the first primary-key column is kept, so a composite key is reduced to one
                // column.
                String pk = (String) im.pk.get(0);

                return new OrigemDetail.Builder(KeyOrigins.BUILDER_SCREEN, im.name)
                        .setTable(im.tableName)
                        .setPk(pk)
                        .build();

            }catch(Exception e){
                // Any failure during lookup or metadata reading is printed and reported as null,
                // so callers must handle a null detail.
                e.printStackTrace();
                return null;
            }finally{
                JapeSession.close(hnd);
            }
        }

        @Override
        public OrigemDetail getDetails(){
            // With no id there is no configuration to read, so the detail carries only the key, an
            // empty entity, and a null table and pk.
            return new OrigemDetail.Builder(KeyOrigins.BUILDER_SCREEN, "").build();
        }
    },

    ORDER(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            return new OrigemDetail.Builder(KeyOrigins.ORDER, "CabecalhoNota")
                    .setTable("TGFCAB")
                    .setPk("NUNOTA")
                    .build();
        }
    },

    ORDER_DETAILS(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            // Same entity, table and pk as ORDER and BUDGET; ORDER_DETAILS adds the initials DP.
            return new OrigemDetail.Builder(KeyOrigins.ORDER_DETAILS, "CabecalhoNota")
                    .setTable("TGFCAB")
                    .setPk("NUNOTA")
                    .setInitials("DP")
                    .build();
        }
    },

    ORDER_ITEMS(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            return new OrigemDetail.Builder(KeyOrigins.ORDER_ITEMS, "ItemNota")
                    .setTable("TGFITE")
                    .setPk("SEQUENCIA")
                    .setInitials("LI")
                    .build();
        }
    },

    BUDGET(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            // BUDGET and BUDGET_DETAILS produce identical details apart from the key, both with
            // the initials LP.
            return new OrigemDetail.Builder(KeyOrigins.BUDGET, "CabecalhoNota")
                    .setTable("TGFCAB")
                    .setPk("NUNOTA")
                    .setInitials("LP")
                    .build();
        }
    },

    BUDGET_DETAILS(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            return new OrigemDetail.Builder(KeyOrigins.BUDGET_DETAILS, "CabecalhoNota")
                    .setTable("TGFCAB")
                    .setPk("NUNOTA")
                    .setInitials("LP")
                    .build();
        }
    },

    BUDGET_ITEMS(){
        @Override
        public OrigemDetail getDetails(BigDecimal ... id){
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            // Matches ORDER_ITEMS in entity, table, pk and initials; only the key differs.
            return new OrigemDetail.Builder(KeyOrigins.BUDGET_ITEMS, "ItemNota")
                    .setTable("TGFITE")
                    .setPk("SEQUENCIA")
                    .setInitials("LI")
                    .build();
        }
    },

    NEW_ORDER_PRODUCTS(){

        @Override
        public OrigemDetail getDetails(BigDecimal ... id) {
            return this.getDetails();
        }

        @Override
        public OrigemDetail getDetails() {
            return new OrigemDetail.Builder(KeyOrigins.NEW_ORDER_PRODUCTS, "Produto")
                    .setTable("TGFPRO")
                    .setPk("CODPROD")
                    .setInitials("LN")
                    .build();
        }
    };

    /**
     * Only BUILDER_SCREEN reads the ids, and it expects the configuration id first.
     */
    public abstract OrigemDetail getDetails(BigDecimal ... id);

    /**
     * For BUILDER_SCREEN this returns an incomplete detail; the other constants return their full
     * description.
     */
    public abstract OrigemDetail getDetails();
}
