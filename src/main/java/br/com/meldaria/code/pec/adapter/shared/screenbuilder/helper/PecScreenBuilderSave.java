/*
 * Creates one new record in the entity that a screen-builder configuration points to, from the
 * values a user submitted. The constructor loads every form field, shown or not, and resolves the
 * target instance name. save() then checks the required fields, fills a fresh value object field
 * by field, converting each text value by its column's SQL type, persists it, and returns the
 * primary key. BLOB values come from temporary session files. Their names are collected while
 * filling and deleted only after the create succeeds. Each instance holds the state for a single
 * save.
 */
package br.com.meldaria.code.pec.adapter.shared.screenbuilder.helper;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.facades.LimpadorArquivosTemporariosJobBean;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.metadata.FieldMetadata;
import br.com.meldaria.modelcore.util.DatasetUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.gson.Gson;
import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.SessionFile;
import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderFormField;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSave;
import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSaveResponse;
import io.codetec.pec.domain.entity.shared.form.FormValue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

public class PecScreenBuilderSave {
    private static final Logger LOGGER = new LogUtils(PecScreenBuilderSave.class).getLogger();

    private BigDecimal id;
    private ScreenBuilderSave save;
    private List<ScreenBuilderFormField> fields;
    private String entity;
    /**
     * Set by save() to the value object that is filled and then persisted.
     */
    private DynamicVO saveVO;
    /**
     * Temporary file names read while converting BLOB fields. The files are deleted only after a
     * successful create, so a failed save leaves them in place.
     */
    private List<String> listAttachment;

    /**
     * findEntity must run before save(), because extractValue and getPk both read entity.
     */
    public PecScreenBuilderSave(BigDecimal id, ScreenBuilderSave save) {
        this.id = id;
        this.save = save;
        this.fields = PecScreenBuilder.listAllFormField(id);
        this.listAttachment = new ArrayList<String>();
        findEntity();
    }

    /**
     * Required fields are validated before any value is converted, so a missing value fails before
     * any temporary file is opened.
     */
    public ScreenBuilderSaveResponse save() throws MGEModelException {
        try {
            validateRequiredFormFields();
            final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            this.saveVO = ((DynamicVO) dwfFacade.getDefaultValueObjectInstance(entity));
            fillValues(this.saveVO, this.fields);
            if (saveVO == null) {
                throw new MGEModelException("Por favor inicialize os valores.");
            }
            // Persists the filled value object as a new record of the resolved entity.
            PersistentLocalEntity ple = dwfFacade.createEntity(entity, (EntityVO) saveVO);
            final DynamicVO savedVO = (DynamicVO) ple.getValueObject();
            if (savedVO == null) {
                throw new MGEModelException("Erro ao salvar registro!");
            }
            // Runs only after the record exists.
            deleteTempFiles();
            return ScreenBuilderSaveResponse.builder(getPk(savedVO)).setMessage("Registro salvo com sucesso!").build();
        } catch (Exception e) {
            LogUtils.buildLogError(LOGGER, "Erro ao salvar formulário", e.getStackTrace(), "save");
            // Every failure, including the validation message, is rethrown as MGEModelException.
            // When the exception has a cause, the cause is wrapped instead.
            throw new MGEModelException((e.getCause() == null ? e : e.getCause()));
        }
    }

    /**
     * A read-only or hidden field that has a default always takes that default, and any submitted
     * value is ignored. Any other field takes its submitted value when one exists; otherwise the
     * property keeps the value from the default instance. For example, a hidden field with default
     * "10" is stored as 10 even if the user sent 25.
     */
    private void fillValues(DynamicVO vo, List<ScreenBuilderFormField> fieldsForm) throws ParseException, Exception {
        for (ScreenBuilderFormField fieldForm : fieldsForm) {
            if (isTemplateValue(fieldForm)) {
                vo.setProperty(fieldForm.getFieldName(), extractValue(fieldForm.getDefaultValue().toString(), fieldForm.getFieldName()));
            } else {
                FormValue fieldValue = findValue(fieldForm.getIdField(), fieldForm.getFieldName());
                if (fieldValue != null) {
                    vo.setProperty(fieldForm.getFieldName(), extractValue(fieldValue.getValue().toString(), fieldForm.getFieldName()));
                }
            }
        }
    }

    private boolean isTemplateValue(ScreenBuilderFormField fieldForm) {
        // A field that is enabled and visible never uses its default here, even when it has one.
        return (!fieldForm.isEnable() || !fieldForm.isVisible()) && fieldForm.getDefaultValue() != null;
    }

    /**
     * Checks submitted values only, without consulting isTemplateValue. So a required field that
     * is hidden and has a default still fails unless a value was sent for it.
     */
    private void validateRequiredFormFields() throws MGEModelException {
        for (ScreenBuilderFormField formField : fields) {
            if (formField.isRequired() && !existValue(formField.getIdField(), formField.getFieldName())) {
                throw new MGEModelException(String.format("Campo %s deve ser informado.", formField.getDescription()));
            }
        }
    }

    private boolean existValue(BigDecimal idField, String nameField) {
        return (findValue(idField, nameField) != null);
    }

    /**
     * Returns the first submitted value whose id and name match and whose value is not null. Later
     * duplicates are ignored.
     */
    private FormValue findValue(BigDecimal idField, String nameField) {
        for (FormValue value : this.save.getValues()) {
            if (isField(idField, nameField, value) && (value.getValue() != null)) {
                return value;
            }
        }
        return null;
    }

    private boolean isField(BigDecimal idField, String nameField, FormValue value) {
        // Ids are compared through intValue, so 5 and 5.0 match and so do 5.7 and 5. Names match
        // regardless of case.
        return idField.intValue() == value.getId().intValue() && nameField.equalsIgnoreCase(value.getName());
    }

    /**
     * Converts the submitted text to the Java type expected by the column's SQL type in the
     * entity's data dictionary.
     */
    private Object extractValue(String value, String name) throws MGEModelException {
        try {
            Object fieldValue;
            final FieldMetadata fieldMetadata = DataDictionaryUtils.getFieldMetadata(this.entity, name);
            final int type = fieldMetadata.getSqlType();
            if (Types.INTEGER == type) {
                // Parses the text and then truncates it. For example, "12.9" is stored as 12.
                final BigDecimal val = new BigDecimal(value);
                fieldValue = BigDecimal.valueOf(val.intValue());
            } else if (Types.DECIMAL == type || Types.NUMERIC == type || Types.FLOAT == type || Types.BIGINT == type || Types.DOUBLE == type || Types.SMALLINT == type || Types.TINYINT == type) {
                // The other numeric types keep the full precision of the text.
                fieldValue = new BigDecimal(value);
            } else if (Types.CHAR == type || Types.VARCHAR == type || Types.NVARCHAR == type) {
                fieldValue = value;
            } else if (Types.CLOB == type || Types.NCLOB == type) {
                // Text is stored as its UTF-8 bytes.
                fieldValue = value.getBytes(StandardCharsets.UTF_8);
            } else if (Types.DATE == type || Types.TIMESTAMP == type) {
                try {
                    // The exact "yyyy-MM-dd HH:mm:ss" pattern is tried first. Any parse failure
                    // falls back to TimeUtils.buildTimestamp on the same text.
                    SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar c = Calendar.getInstance();
                    c.setTime(formatoData.parse(value));
                    fieldValue = new Timestamp(c.getTimeInMillis());
                } catch (Exception e) {
                    final Timestamp date = TimeUtils.buildTimestamp(value.toString());
                    fieldValue = date;
                }
            } else if (Types.BLOB == type) {
                // For BLOB columns the submitted value is the name of a temporary file, not the
                // content.
                fieldValue = extractAttachment(value, fieldMetadata.getPresentationType());
            } else {
                fieldValue = value;
            }
            return fieldValue;
        } catch (Exception e) {
            LogUtils.buildLogError(LOGGER, "Erro ao extrair valor do campo no lançamento da ordem de serviço", e.getStackTrace(), "extractValue");
            throw new MGEModelException(e.getMessage());
        }
    }

    /**
     * Reads the screen row for id and follows its "Instancia" relation. Its NOMEINSTANCIA becomes
     * the entity used for the default value object, the metadata lookups and the create.
     */
    private void findEntity() {
        final DynamicVO screenBuilderVO = (DynamicVO) BancoUtils.findEntityVO("PecConstrutorTela", this.id);
        final DynamicVO entityVO = screenBuilderVO.asDymamicVO("Instancia");
        this.entity = entityVO.asString("NOMEINSTANCIA");
    }

    /**
     * Joins the saved record's primary-key values in the order the instance metadata lists them.
     * For example, keys 10 and 3 give "10-3", and a single key gives just "10". Any failure
     * returns null instead of failing the save.
     */
    private String getPk(DynamicVO savedVO) {
        ArrayList<String> returnList = new ArrayList<>();
        try {
            final DataDictionaryUtils.InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(this.entity, "PT_BR", null, BigDecimal.ZERO);
            StringBuilder key = new StringBuilder();
            for (String pk : im.pk) {
                if (key.length() > 0) {
                    key.append("-");
                }
                key.append((Object) savedVO.getProperty(pk));
            }
            return key.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Presentation type "A" gets a file-information header prepended. Any other type stores the
     * raw file bytes.
     */
    private byte[] extractAttachment(String attachmentName, String type) throws MGEModelException {
        try {
            byte[] attachment = extractValueAttachment(attachmentName);
            if (!"A".equalsIgnoreCase(type)) {
                return attachment;
            }
            return extracValueBlob(attachmentName, attachment);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MGEModelException("Erro ao vincular anexo");
        }
    }

    private byte[] extractValueAttachment(String attachmentName) throws MGEModelException {
        try {
            // A missing temporary file fails the conversion and therefore the whole save.
            final SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(attachmentName);
            if (sessionFile == null) {
                throw new MGEModelException("Erro ao vincular anexo");
            }
            // The name is recorded before the bytes are read, so deleteTempFiles later removes
            // this file too.
            this.listAttachment.add(attachmentName);
            byte[] attachment = sessionFile.get();
            return attachment;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MGEModelException("Erro ao vincular anexo");
        }
    }

    private void deleteTempFiles() {
        for (String file : this.listAttachment) {
            LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(file);
        }
    }

    /**
     * Builds the stored value as a start marker, a JSON description of the file, an end marker,
     * then the raw bytes.
     */
    private byte[] extracValueBlob(String fileName, byte[] attachment) {
        Gson parser = new Gson();

        DatasetUtils.InformacoesAnexo inf = new DatasetUtils.InformacoesAnexo();
        inf.name = fileName;
        // Size is the byte length of the content; the type is the file-name extension, so
        // "report.pdf" gives "pdf".
        inf.size = BigDecimalUtil.valueOf(attachment.length).intValue();
        inf.type = FilenameUtils.getExtension(fileName);
        inf.lastModifiedDate = TimeUtils.getNow();

        String anexo = "__start_fileinformation__" + parser.toJson(inf) + "__end_fileinformation__";
        // The header is encoded with the platform's default charset, unlike the explicit UTF-8
        // used for CLOB values.
        byte[] typedValue = anexo.getBytes();
        typedValue = ArrayUtils.addAll(typedValue, attachment);
        return typedValue;
    }
}
