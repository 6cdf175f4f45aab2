// Stand-in for the host ERP's ModifingFields: which columns a change alters, with their old values.
package br.com.meldaria.jape.event;

import br.com.meldaria.jape.vo.DynamicVO;

import java.util.Objects;

/**
 * New-record columns change when their text differs from the old record's, or, lacking one, are
 * non-null.
 */
public class ModifingFields {
    private final DynamicVO oldVO;
    private final DynamicVO newVO;
    private boolean reavaliate;

    public ModifingFields(DynamicVO oldVO, DynamicVO newVO) {
        this.oldVO = oldVO;
        this.newVO = newVO;
    }

    public boolean isModifing(String name) {
        if (newVO == null || !newVO.containsProperty(name)) {
            return false;
        }
        Object newValue = newVO.getProperty(name);
        return oldVO == null ? newValue != null : !Objects.equals(String.valueOf(oldVO.getProperty(name)), String.valueOf(newValue));
    }

    public Object getOldValue(String name) {
        return oldVO == null ? null : oldVO.getProperty(name);
    }

    public Object getNewValue(String name) {
        return newVO == null ? null : newVO.getProperty(name);
    }

    public void setReavaliate(boolean reavaliate) {
        this.reavaliate = reavaliate;
    }
}
