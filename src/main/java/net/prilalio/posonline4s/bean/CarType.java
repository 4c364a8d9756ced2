/*
 * Read-only vehicle model entry filled from JSON. The code is kept as text, and both fields stay
 * empty when their keys are missing.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 汽车车型 (Gson: typeCode, typeName).
 */
public class CarType implements Serializable {

	private static final long serialVersionUID = -5547201365789032166L;

	private String typeCode = "";
	private String typeName = "";

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}
}
