/*
 * Maps the icon codes stored in the menu table's ICONE column to the domain IconType.
 */
package br.com.meldaria.code.pec.adapter.skw.layout.model;

import io.codetec.pec.domain.entity.layout.enums.IconType;

public enum SkwIconType {
	PicLeftOutlined("1"), PlusCircleOutlined("2"), FormOutlined("3"), WalletOutlined("4"), FileTextOutlined(
			"5"), SolutionOutlined("6");

	/**
	 * getTypeById matches string literals directly, so this stored id plays no part in the
	 * mapping.
	 */
	private String id;

	private SkwIconType(String id) {
		this.id = id;
	}

	/**
	 * Id "1" maps to FormOutlined, not PicLeftOutlined; unknown ids and a null id give
	 * null.
	 */
	public static IconType getTypeById(String id) {
		if (id == null) {
			return null;
		}
		switch (id) {
		case "1":
			return IconType.FormOutlined;
		case "2":
			return IconType.PlusCircleOutlined;
		case "3":
			return IconType.FormOutlined;
		case "4":
			return IconType.WalletOutlined;
		case "5":
			return IconType.FileTextOutlined;
		case "6":
			return IconType.SolutionOutlined;
		default:
			return null;
		}
	}

}
