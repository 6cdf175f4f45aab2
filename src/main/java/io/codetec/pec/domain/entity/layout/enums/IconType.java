package io.codetec.pec.domain.entity.layout.enums;

/**
 * Icon shown for a menu entry.
 */
public enum IconType {

    /**
     * Constant names are kept exactly as written; renaming one changes its name() value.
     */
    PlusCircleOutlined,
    FormOutlined,
    WalletOutlined,
    FileTextOutlined,
    SolutionOutlined
}
